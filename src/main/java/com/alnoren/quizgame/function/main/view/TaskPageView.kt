/*
 * Builds the daily task page, which covers group 0 only. init stores the fragment and
 * NetProfitViewModel, then inflates the layout, sets up the task RecyclerView and observes four
 * TaskRepository streams, all tied to the fragment's view lifecycle. Those streams cover the list
 * loading, a single task changing, refresh events and pending actions. Row and page taps reach
 * ActionDelegate, which picks a dialog by task type. Each dialog path returns early while
 * TaskExecutor reports busy and acts only when the task status is 1. release only reloads the
 * repository when it has expired.
 */
package com.alnoren.quizgame.function.main.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.tip.EnvelopeLimitTip
import com.alnoren.quizgame.ad.preload.AdPreloader
import com.alnoren.quizgame.business.redpacket.RedPacketDialogFactory
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.business.task.bean.Task
import com.alnoren.quizgame.common.event.Event
import com.ex.utils.Logger
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.TaskPageBinding
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.helper.TaskExecutor
import com.alnoren.quizgame.statistic.StatisticUploader
import com.alnoren.quizgame.statistic.WifiStatsTracker
import com.xtwxgr.dragonwifiassistant.R

/** 任务页视图 */
class TaskPageView : ConstraintLayout {

    constructor(context: Context) : super(
        context
    )

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context, attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    /**
     * Set only by init; any use before init throws, because the field is lateinit.
     */
    private lateinit var parentFragment: BaseAppFragment
    private lateinit var netProfitViewModel: NetProfitViewModel
    private lateinit var binding: TaskPageBinding

    /**
     * Lazy, so the app-wide provider is asked for this view model only when a dialog first needs
     * it.
     */
    private val globalViewModelLazy: Lazy<GlobalPropertyViewModel> = lazy {
        AppViewModelProvider.getInstance()[GlobalPropertyViewModel::class.java]
    }
    private val globalViewModel: GlobalPropertyViewModel
        get() = globalViewModelLazy.value

    private val userViewModelLazy: Lazy<UserViewModel> = lazy {
        AppViewModelProvider.getInstance()[UserViewModel::class.java]
    }
    private val userModel: UserViewModel
        get() = userViewModelLazy.value

    /**
     * A single delegate instance is shared by the page binding and every TaskAdapter created
     * below. Because it is an inner class, it reaches this view's fields.
     */
    private val actionDelegateLazy: Lazy<ActionDelegate> = lazy {
        ActionDelegate()
    }
    val actionDelegate: ActionDelegate
        get() = actionDelegateLazy.value

    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    private fun setupViews() {
        // attachToParent is true, so the inflated layout becomes a child of this ConstraintLayout.
        binding = DataBindingUtil.inflate<TaskPageBinding>(
            LayoutInflater.from(context), R.layout.task_page, this, true
        )
        binding.setDelegate(actionDelegate)
        // Uses the fragment's view lifecycle, so binding updates and the observers below stop when
        // the fragment's view is destroyed.
        binding.lifecycleOwner = parentFragment.getViewLifecycleOwner()
        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val bottom = resources.getDimensionPixelSize(R.dimen.sw_48dp)
                // Calls Rect.set(0, 0, 0, bottom), so each item, the last one included, gets only
                // bottom spacing of sw_48dp.
                outRect[0, 0, 0] = bottom
            }
        }
        findViewById<RecyclerView>(R.id.daily_task_recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.daily_task_recycler_view).addItemDecoration(itemDecoration)
        val repository: TaskRepository = TaskRepository.INSTANCE
        repository.getTasksLoaded().observe(parentFragment.getViewLifecycleOwner(), Observer<Boolean> {
            if (it) {
                // Each true emission builds a new adapter from the group 0 list. A null list
                // leaves any current adapter in place.
                repository.getTasks(0)?.let {tasks ->
                    findViewById<RecyclerView>(R.id.daily_task_recycler_view).adapter = TaskAdapter(tasks, actionDelegate)
                }
                // Posting defers onTasksShown to a later main-thread message, so it runs after
                // this observer has returned and the adapter has been attached.
                post {
                    repository.onTasksShown()
                }
            }
        })
        repository.getTaskChanged().observe(parentFragment.getViewLifecycleOwner(), Observer<Task> {
            // Changes to tasks outside group 0 are ignored. The repository's index for the task is
            // used as the adapter position to redraw.
            if (it != null && it.getGroup() == 0) {
                findViewById<RecyclerView>(R.id.daily_task_recycler_view).adapter?.notifyItemChanged(
                    repository.indexOf(it)
                )
            }
        })
        repository.getTasksRefresh().observe(parentFragment.getViewLifecycleOwner(), Observer<Event<Int>> {
            // A null event, or one whose content comes back null, is skipped without refreshing.
            if (it == null || it.getContentIfNotHandled() == null) {
                return@Observer
            }
            // Rebinds every row of the current adapter. Nothing happens if no adapter has been set
            // yet.
            findViewById<RecyclerView>(R.id.daily_task_recycler_view).adapter?.notifyDataSetChanged()
        })
        // Pending actions run as soon as they are delivered, but only while the fragment's view
        // lifecycle is active.
        repository.getPendingAction().observe(parentFragment.getViewLifecycleOwner(), Observer<TaskRepository.PendingAction> {
            if (it != null) {
                it.execute()
            }
        })
    }

    /**
     * Meant to be called once. A second call inflates the layout again, adds another item
     * decoration and registers a second set of observers.
     */
    fun init(fragment: BaseAppFragment, viewModel: NetProfitViewModel) {
        parentFragment = fragment
        netProfitViewModel = viewModel
        setupViews()
    }

    /**
     * Observers are not removed here. An expired repository is cleared first and then loaded
     * again.
     */
    fun release() {
        val repository: TaskRepository = TaskRepository.INSTANCE
        if (repository.isExpired()) {
            repository.clear()
            repository.load()
        }
    }

    inner class ActionDelegate {
        fun onTaskClick(task: Task, taskView: View) {
            // 只处理第 0 组（每日）任务
            if (task.getGroup() != 0) {
                return
            }
            // Task types other than 1, 2 and 3 do nothing.
            when (task.getType()) {
                1 -> {
                    this.showSignInDialog(task, 2)
                }
                2 -> {
                    showWifiAd(task)
                }
                3 -> {
                    showThreeMealsDialog(task)
                }
            }
        }

        private fun showWifiAd(task: Task) {
            if (TaskExecutor.isBusy()) {
                return
            }
            // Statuses other than 1 do nothing, and no click is tracked for them.
            if (task.getStatus() == 1) {
                val config = ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean
                if (config.canShow()) {
                    RedPacketDialogFactory().create(parentFragment.requireActivity(), parentFragment.getEntrance(), "2", true)
                        .show()
                } else {
                    EnvelopeLimitTip.show()
                    Logger.logInfo("Ad_SDK", "达到点击次数上限，不展示每日红包弹窗")
                }
                // Runs in both branches, so a click that only shows the limit tip is still
                // tracked.
                WifiStatsTracker.trackTaskClick(3)
            }
        }

        private fun showThreeMealsDialog(task: Task) {
            if (TaskExecutor.isBusy()) {
                return
            }
            if (task.getStatus() == 1) {
                AdPreloader.preload()
                // Requires the user data to be loaded already. The amount the dialog reports is
                // credited through cashIn with the bonus description, then uploaded as statistic
                // "14".
                ThreeMealsDialog(
                    parentFragment.requireActivity(),
                    userModel.getUserData().value!!.serverUserId,
                    parentFragment.getEntrance(),
                    "2",
                ) { result: Int ->
                    netProfitViewModel.cashIn(
                        result,
                        this@TaskPageView.context.getString(R.string.three_meals_bonus_cash_in_desc)
                    )
                    StatisticUploader.upload("14", result.toString())
                }.show()
                // Tracked as soon as the dialog is shown, whatever the outcome in the dialog.
                WifiStatsTracker.trackTaskClick(2)
            }
        }

        /**
         * signInType is passed through as the dialog's source; the task list passes 2.
         */
        fun showSignInDialog(task: Task, signInType: Int) {
            if (TaskExecutor.isBusy()) {
                return
            }
            if (task.getStatus() == 1) {
                val signInfoData = globalViewModel.getSignInInfo()
                    .getValue()
                // Without sign-in info, no dialog is shown and no click is tracked.
                if (signInfoData != null) {
                    // Requires a non-null user token. Coins the dialog reports are added to the
                    // user model, and its second callback does nothing.
                    SignInDialog(
                        parentFragment.requireActivity(),
                        userModel.getUserToken()!!,
                        parentFragment.getEntrance(),
                        signInType,
                        signInfoData,
                        { remissionGoldCoinCount: Int -> userModel.addCoin(remissionGoldCoinCount) },
                        {}
                    ).show()
                    WifiStatsTracker.trackTaskClick(1)
                }
            }
        }
    }
}
