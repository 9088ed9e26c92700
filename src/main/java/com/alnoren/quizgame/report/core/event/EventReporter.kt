/*
 * Uploads a close event that carries the given type.
 */
package com.alnoren.quizgame.report.core.event

import com.alnoren.quizgame.common.statistic.StatisticHelper.upload

object EventReporter {
    fun reportClose(type: String) = upload("close", type)
}
