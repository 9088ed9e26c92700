/*
 * Starts the JPush SDK and switches a fixed set of activities on or off in the package manager.
 * setWakeUpEnabled applies one choice to the five WakeUp activities and to JPush's DActivity, each
 * named under the app's own package and changed through the context from AppState. Enabling also
 * marks the whole application enabled, while disabling leaves the application setting alone. Both
 * helpers pass DONT_KILL_APP so the change does not stop the running process, and each catches and
 * prints its own exception, so a failure for one component does not stop the calls for the rest.
 */
package com.alnoren.quizgame

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.DActivity
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.push.WakeUpFifthActivity
import com.alnoren.quizgame.push.WakeUpFirstActivity
import com.alnoren.quizgame.push.WakeUpFourthActivity
import com.alnoren.quizgame.push.WakeUpSecondActivity
import com.alnoren.quizgame.push.WakeUpThirdActivity

object PushWakeUpController {
    fun init(context: Context) {
        // Debug logging is switched off before init, so the SDK starts with it already off.
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
    }

    fun setWakeUpEnabled(enabled: Boolean) {
        if (enabled) {
            // Both branches list the same six components; a component added to one list must also
            // be added to the other to stay in step.
            enableComponent(AppState.getContext(), WakeUpFifthActivity::class.java.name)
            enableComponent(AppState.getContext(), WakeUpFirstActivity::class.java.name)
            enableComponent(AppState.getContext(), WakeUpSecondActivity::class.java.name)
            enableComponent(AppState.getContext(), WakeUpThirdActivity::class.java.name)
            enableComponent(AppState.getContext(), WakeUpFourthActivity::class.java.name)
            enableComponent(AppState.getContext(), DActivity::class.java.name)
        } else {
            disableComponent(AppState.getContext(), WakeUpFifthActivity::class.java.name)
            disableComponent(AppState.getContext(), WakeUpFirstActivity::class.java.name)
            disableComponent(AppState.getContext(), WakeUpSecondActivity::class.java.name)
            disableComponent(AppState.getContext(), WakeUpThirdActivity::class.java.name)
            disableComponent(AppState.getContext(), WakeUpFourthActivity::class.java.name)
            disableComponent(AppState.getContext(), DActivity::class.java.name)
        }
    }

    private fun enableComponent(context: Context, className: String) {
        val packageManager = context.packageManager
        val componentName = ComponentName(context.packageName, className)
        try {
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            // This runs again for each enabled component, so one setWakeUpEnabled(true) writes the
            // application-level setting six times; a failure here is caught together with the
            // component call above it.
            packageManager.setApplicationEnabledSetting(
                context.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disableComponent(context: Context, className: String) {
        val pm = context.packageManager
        val name = ComponentName(context.packageName, className)
        try {
            pm.setComponentEnabledSetting(
                name,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
