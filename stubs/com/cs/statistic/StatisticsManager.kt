// Stand-in for com.cs.statistic.StatisticsManager (CS statistics SDK, not served). It keeps the
// basic info it is given and records every uploaded event with its arguments (logged, and kept
// in memory in upload order) instead of sending it to the statistics host.
package com.cs.statistic

import android.app.Application
import android.content.Context
import android.util.Log
import java.util.UUID

class StatisticsManager private constructor(private val context: Context) {

    /** One uploaded event: protocol, function id, operation and its fields. */
    data class Event(val protocol: Int, val funId: Int, val operation: String, val fields: List<String>)

    private var logEnabled = true

    fun enableLog(enabled: Boolean) {
        logEnabled = enabled
    }

    /** Events are recorded at once here, so there is no upload job to schedule. */
    fun setJobSchedulerEnable(enabled: Boolean) {
    }

    fun uploadStaticData(protocol: Int, funId: Int, operation: String, fields: List<String>) {
        val event = Event(protocol, funId, operation, fields)
        synchronized(uploaded) { uploaded.add(event) }
        if (logEnabled) Log.d("StatisticsManager", "$event to ${hosts.joinToString()}")
    }

    companion object {
        private var instance: StatisticsManager? = null
        private var hosts: Array<String> = emptyArray()
        private var crashReporter: ICrashReporter? = null

        /** Every event uploaded so far in this process. */
        @JvmStatic
        val uploaded: MutableList<Event> = ArrayList()

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): StatisticsManager =
            instance ?: StatisticsManager(context.applicationContext).also { instance = it }

        /** A per-install id, made on first use and kept in the SDK's own preferences. */
        @JvmStatic
        fun getUserId(context: Context): String {
            val prefs = context.getSharedPreferences("cs_statistic", Context.MODE_PRIVATE)
            return prefs.getString("user_id", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("user_id", it).apply() }
        }

        @JvmStatic
        fun initBasicInfo(packageName: String, channel: String, hosts: Array<String>, extra: Any?) {
            this.hosts = hosts
        }

        @JvmStatic
        fun enableApplicationStateStatistic(
            application: Application, mainActivities: Array<Class<out Any?>>, key: String, enabled: Boolean
        ) {
        }

        /** Uncaught exceptions go to the reporter, then to the handler that was there before. */
        @JvmStatic
        fun registerCrashReporter(reporter: ICrashReporter) {
            if (crashReporter == null) {
                val previous = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                    crashReporter?.report(e)
                    previous?.uncaughtException(thread, e)
                }
            }
            crashReporter = reporter
        }
    }
}
