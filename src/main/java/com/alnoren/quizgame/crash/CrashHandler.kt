/*
 * Installs itself as the default uncaught-exception handler, keeping the handler it replaces, and
 * offers report for exceptions caught elsewhere.
 */
package com.alnoren.quizgame.crash

import android.util.Log
import com.tencent.bugly.crashreport.CrashReport

/**
 * Uncaught exceptions and crashes the statistics SDK sees are logged and handed to Bugly before
 * the previous handler runs.
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    private var previous: Thread.UncaughtExceptionHandler? = null

    fun init() {
        // Without this guard, a second init would store this object as previous, and every crash
        // would loop back into uncaughtException without end.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun report(throwable: Throwable) {
        Log.e("CrashHandler", "crash", throwable)
        CrashReport.postCatchedException(throwable)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        report(throwable)
        // The earlier handler still runs after reporting; when there was none, nothing further
        // happens here.
        previous?.uncaughtException(thread, throwable)
    }
}
