package com.alnoren.quizgame.common.monitor

import android.app.Activity
import android.app.Application
import com.alnoren.quizgame.common.ActivityLifecycleAdapter

/** Watches whether the app has a started page (is in the foreground). */
object AppMonitor : ActivityLifecycleAdapter() {

    private var application: Application? = null
    private var startedCount = 0

    fun init(application: Application) {
        if (this.application === application) return
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        startedCount = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }
}
