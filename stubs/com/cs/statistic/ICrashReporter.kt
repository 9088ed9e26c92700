// Stand-in for com.cs.statistic.ICrashReporter (CS statistics SDK, not served): the hook the SDK
// hands crashes to.
package com.cs.statistic

interface ICrashReporter {
    fun report(throwable: Throwable)
}
