/*
 * Picks the alarm call that the running Android version and the exact-alarm permission allow.
 */
package com.alnoren.quizgame.common.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.Build

object AlarmUtils {

    /** An exact alarm that also fires in doze; inexact where exact alarms are not allowed. */
    fun setAlarm(alarmManager: AlarmManager, type: Int, triggerAtMillis: Long, operation: PendingIntent) {
        // The Android 12 check must come first, because those devices also match the Android 6
        // branch, which would request an exact alarm the app may not set. Before Android 6 there
        // is no doze, so plain setExact is enough.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms() ->
                alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation)
            else -> alarmManager.setExact(type, triggerAtMillis, operation)
        }
    }
}
