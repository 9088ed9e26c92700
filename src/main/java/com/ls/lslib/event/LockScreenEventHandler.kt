/*
 * Saves the current wall-clock time in milliseconds under one preference key, persists it at once
 * and logs the event; each call overwrites the previous time.
 */
package com.ls.lslib.event

import android.app.Activity
import com.ls.lslib.PreferenceHelper
import common.log.core.util.impl.Logger

/**
 * Records when the user turned the lock screen off.
 */
object LockScreenEventHandler {

    fun onLockScreenDisabled(activity: Activity) {
        PreferenceHelper.get(activity).apply {
            put("KEY_LOCK_SCREEN_DISABLE_TIME", System.currentTimeMillis())
            save()
        }
        Logger.i("LsInfoFlowSdk", "lock screen disabled")
    }
}
