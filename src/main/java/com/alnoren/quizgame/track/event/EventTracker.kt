/*
 * Uploads an event named event with the given type.
 */
package com.alnoren.quizgame.track.event

import com.alnoren.quizgame.common.statistic.StatisticHelper.upload

object EventTracker {
    fun uploadEvent(type: String) = upload("event", type)
}
