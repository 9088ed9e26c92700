/*
 * A counter of started activities marks the edges. For example: A starts (1, foreground), B starts
 * (2), A stops (1), B stops (0, background). Each init call registers another callback on the same
 * counter, so calling it twice makes every start count double.
 */
package com.alnoren.quizgame.common.monitor

import android.app.Activity
import android.app.Application
import android.util.Log
import com.alnoren.quizgame.common.ActivityLifecycleAdapter

/** Logs when the process's app goes to the foreground (first activity started) and back. */
object AppMonitor {
    private var started = 0

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) Log.i("AppMonitor", "foreground")
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) Log.i("AppMonitor", "background")
            }
        })
    }
}
