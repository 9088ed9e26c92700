/*
 * load fetches the list on an IO coroutine and passes it to update, which stamps today's date and
 * compares the fresh list with the held one. Before the list is marked shown, or when the tasks
 * differ in count, group or type at any position, the fresh list replaces the held one. Otherwise
 * the held Task objects take the new statuses in place, so views holding them stay current. clear
 * resets all state, and isExpired tells callers to reload on a new day.
 */
package com.alnoren.quizgame.business.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.business.task.bean.Task
import com.alnoren.quizgame.common.event.Event
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.NetworkRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * The daily tasks as the server has them. The first load reports [getTasksLoaded]; later loads
 * report each task whose status changed through [getTaskChanged], or the whole list through
 * [getTasksRefresh] once it has been shown.
 */
class TaskRepository private constructor() {

    /** Work waiting for the task list, run by whoever observes [getPendingAction]. */
    class PendingAction(private val action: () -> Unit) {
        fun execute() = action()
    }

    private class TaskListBean {
        var tasks: ArrayList<Task> = ArrayList()
    }

    private val tasksLoaded = MutableLiveData<Boolean>()
    private val taskChanged = MutableLiveData<Task>()
    private val tasksRefresh = MutableLiveData<Event<Int>>()
    private val pendingAction = MutableLiveData<PendingAction>()

    @Volatile
    private var tasks: List<Task> = emptyList()
    private var loadDate: LocalDate? = null
    private var shown = false

    fun getTasksLoaded(): LiveData<Boolean> = tasksLoaded

    fun getTaskChanged(): LiveData<Task> = taskChanged

    fun getTasksRefresh(): LiveData<Event<Int>> = tasksRefresh

    fun getPendingAction(): LiveData<PendingAction> = pendingAction

    /**
     * Returns a filtered copy, so callers may change it freely; an empty result comes back as
     * null.
     */
    fun getTasks(group: Int): ArrayList<Task>? = ArrayList(tasks.filter { it.getGroup() == group }).takeIf { it.isNotEmpty() }

    fun getTask(group: Int, type: Int): Task? = tasks.firstOrNull { it.getGroup() == group && it.getType() == type }

    /**
     * Index within the task's own group. Task keeps the default identity equals, so a different
     * object with the same fields gives -1.
     */
    fun indexOf(task: Task): Int = tasks.filter { it.getGroup() == task.getGroup() }.indexOf(task)

    fun onTasksShown() {
        shown = true
    }

    /** The list is for one day only. */
    fun isExpired(): Boolean = loadDate != LocalDate.now()

    fun clear() {
        tasks = emptyList()
        loadDate = null
        shown = false
        tasksLoaded.postValue(false)
    }

    fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            NetworkRequester.request("task/list", Any(), TaskListBean::class.java, object : ResponseCallback<TaskListBean> {
                override fun onSuccess(response: TaskListBean) = update(response.tasks)
                // An answer without data counts as an empty list; with a non-empty list shown,
                // this differs in size and triggers a full refresh.
                override fun onEmpty() = update(ArrayList())
                override fun onError(error: NetError) {}
            })
        }
    }

    @Synchronized
    private fun update(fresh: List<Task>) {
        val old = tasks
        // Matched position by position, so the same tasks in a new order count as a different
        // list.
        val sameList = old.size == fresh.size &&
            old.indices.all { old[it].getGroup() == fresh[it].getGroup() && old[it].getType() == fresh[it].getType() }
        loadDate = LocalDate.now()
        if (!sameList || !shown) {
            tasks = fresh
            if (shown) tasksRefresh.postValue(Event(0)) else tasksLoaded.postValue(true)
            return
        }
        // Same tasks as shown: the list keeps its objects, which take the new statuses.
        val changed = old.indices.filter { old[it].getStatus() != fresh[it].getStatus() }
        changed.forEach { old[it].setStatus(fresh[it].getStatus()) }
        when {
            // Example: if only position 2 changed, that task is posted; if positions 0 and 3
            // changed, one refresh event is posted; with no change nothing is posted.
            changed.size == 1 -> taskChanged.postValue(old[changed[0]])
            changed.size > 1 -> tasksRefresh.postValue(Event(0))
        }
    }

    companion object {
        @JvmField
        val INSTANCE = TaskRepository()
    }
}
