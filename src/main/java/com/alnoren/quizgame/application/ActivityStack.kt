package com.alnoren.quizgame.application

import android.app.Activity
import android.os.Bundle
import com.alnoren.quizgame.common.ActivityLifecycleAdapter
import java.util.Stack

/**
 * Activity创建栈。
 */
internal object ActivityStack: ActivityLifecycleAdapter() {

    /**
     * Live activities in creation order. Entries are removed on destroy.
     */
    private val activities = Stack<Activity>()

    fun hasActivity(clazz: Class<out Activity>): Boolean {
        return activities.any {
            // Exact class match only; subclasses of clazz do not count.
            it::class.java == clazz
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

}
