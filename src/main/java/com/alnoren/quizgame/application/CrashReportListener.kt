package com.alnoren.quizgame.application

import com.cs.statistic.ICrashReporter
import com.alnoren.quizgame.crash.CrashHandler

/**
 * Forwards crashes from the statistics SDK to CrashHandler, the handler ApplicationProxy
 * initialises.
 */
internal object CrashReportListener: ICrashReporter {

    override fun report(throwable: Throwable) {
        CrashHandler.report(throwable)
    }

}
