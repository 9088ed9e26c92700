/*
 * Tracks next-day retention from a first-run timestamp in two independent ways, each guarded by
 * its own SharedPrefs flag. registerOpenRetain watches activity resumes and sets the open-retain
 * flag when the app is used on the calendar day after the timestamp. scheduleNextDayRetain either
 * records the next-day retain at once, or sets a wake-up alarm for the coming midnight whose
 * broadcast records it. Days are compared as yyyy-MM-dd strings in the device's default time zone.
 */
package com.alnoren.quizgame.common.tracking

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.alnoren.quizgame.common.ActivityLifecycleCallbacksAdapter
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.common.utils.AlarmUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object RetentionTracker {

    /**
     * Nothing is registered once the open flag is set, or when the timestamp is neither today nor
     * yesterday; a timestamp from today keeps the callback waiting for tomorrow.
     */
    fun registerOpenRetain(context: Application, timeStamp: Long) {
        val prefs = SharedPrefs.getInstance()
        val uploadNextDayOpen = prefs.getBoolean("key_af_next_day_open_retain", false)
        if (uploadNextDayOpen) {
            return
        }
        // 当天或者次日才注册。
        if (!isSameDay(timeStamp) && !isNextDay(timeStamp)) {
            return
        }
        context.registerActivityLifecycleCallbacks(OpenRetainCallback(prefs, context, timeStamp))
    }
    private class OpenRetainCallback(
        private val prefs: SharedPrefs,
        @SuppressLint("StaticFieldLeak")
        private val application: Application, private val timeMillis: Long
    ) : ActivityLifecycleCallbacksAdapter() {
        /**
         * Checked again on every resume. On the first day the callback stays registered. On the
         * next day it sets the flag before reporting and then unregisters. Once the flag is set or
         * the next day has passed, it only unregisters.
         */
        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            if (prefs.getBoolean("key_af_next_day_open_retain", false)) {
                application.unregisterActivityLifecycleCallbacks(this)
            } else if (isSameDay(timeMillis)) {
                // 当天不处理，等待次日
            } else if (isNextDay(timeMillis)) {
                prefs.putBoolean("key_af_next_day_open_retain", true)
                prefs.apply()
                uploadOpenRetain(application)
                application.unregisterActivityLifecycleCallbacks(this)
            } else {
                application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    /**
     * calendar becomes midnight at the start of the day after timeStamp; the lenient Calendar
     * carries day 366 or 367 into the next year.
     */
    fun scheduleNextDayRetain(context: Context, timeStamp: Long) {
        // 次日逻辑：若第一次启动的时间不是当天，且当前时间为次日，直接记录。
        // 当天逻辑：在次日零点触发闹钟。

        val uploadNextDayKeep = SharedPrefs.getInstance().getBoolean("key_af_next_day_retain", false)
        if (uploadNextDayKeep) {
            return
        } else {
            val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val calendar = Calendar.getInstance()
            calendar.time = Date(timeStamp)
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val currentTimeFormat = dayFormat.format(Date(System.currentTimeMillis()))
            val firstRunTimeFormat = dayFormat.format(Date(timeStamp))
            // On a later launch the retain is recorded only if today is exactly that next day; two
            // or more days later nothing happens.
            if (currentTimeFormat != firstRunTimeFormat) {
                if (currentTimeFormat == dayFormat.format(calendar.time)) {
                    recordNextDayRetain()
                }
            } else {
                // On the first day itself the receiver is registered at runtime, so the alarm
                // broadcast is handled only while this registration is still held.
                val intentFilter = IntentFilter()
                intentFilter.addAction("upload_next_day_keep")
                context.registerReceiver(NextDayReceiver(), intentFilter)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Delay until midnight, added back to the clock below; a first run at 22:00 gives
                // about two hours.
                val triggerAtMillis = calendar.time.time - System.currentTimeMillis()

                val intent = Intent("upload_next_day_keep")
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls resolve to the same
                // PendingIntent.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                AlarmUtils.setAlarm(
                    alarmManager, AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + triggerAtMillis, pendingIntent
                )
            }
        }
    }

    /**
     * 次日打开应用时调用。
     */
    @Suppress("UNUSED_PARAMETER")
    private fun uploadOpenRetain(context: Context) {
    }


    /**
     * 次日零点的闹钟广播，收到后记录次日留存。
     */
    private class NextDayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            recordNextDayRetain()
        }
    }

    /**
     * 尚未记录次日留存时，写入标记并触发次日留存事件。
     */
    private fun recordNextDayRetain() {
        // Used by both the receiver and the direct path; the flag is written before the upload, so
        // a second trigger finds it set and does nothing.
        val prefs = SharedPrefs.getInstance()
        val uploadNextDayKeep = prefs.getBoolean("key_af_next_day_retain", false)
        if (!uploadNextDayKeep) {
            prefs.putBoolean("key_af_next_day_retain", true)
            prefs.apply()
            uploadNextDayRetain(AppState.getContext())
        }
    }

    /**
     * 次日留存事件。
     */
    @Suppress("UNUSED_PARAMETER")
    private fun uploadNextDayRetain(context: Context) {

    }

    /**
     * Both days are formatted in the default time zone; Locale.CHINA does not change the zone.
     */
    fun isSameDay(timeStamp: Long): Boolean {
        val current = System.currentTimeMillis()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val currentDayStr = format.format(Date(current))
        val preDayStr = format.format(Date(timeStamp))
        return currentDayStr == preDayStr
    }

    /**
     * True when today equals the timestamp's day plus one, so a timestamp at 23:59 already counts
     * one minute later; overflow past the year's last day rolls into the next year.
     */
    fun isNextDay(timeStamp: Long): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        calendar.time = Date(timeStamp)
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
        val nextDayStr = format.format(calendar.time)
        val currentDayStr = format.format(Date(System.currentTimeMillis()))
        return currentDayStr == nextDayStr
    }


    fun reset() {
    }
}
