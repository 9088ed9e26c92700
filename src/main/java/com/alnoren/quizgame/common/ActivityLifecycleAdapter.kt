/*
 * AppMonitor's anonymous subclass overrides only started and stopped. The typealias declares no
 * new type, so both names refer to one class and an instance of either passes an is-check for the
 * other.
 */
package com.alnoren.quizgame.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** ActivityLifecycleCallbacks with empty methods, so users override only what they need. */
open class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** The same adapter under the name RetentionTracker uses. */
typealias ActivityLifecycleCallbacksAdapter = ActivityLifecycleAdapter
