/*
 * Uploads duration and result events; recordDuration sends function_duration with a null entrance.
 */
package com.alnoren.quizgame.statistics

import com.alnoren.quizgame.common.statistic.StatisticHelper.upload

object Analytics {
    fun recordDuration(function: Int, duration: Long) = upload("function_duration", function, null, duration)
}

object EventTracker {
    /**
     * Sends the same event as EventTracker.trackDuration in the statistic package.
     */
    fun uploadFunctionDuration(function: Int, entrance: String?, duration: Long) = upload("function_duration", function, entrance, duration)
    fun uploadResultShow(function: Int) = upload("result_show", function)
}
