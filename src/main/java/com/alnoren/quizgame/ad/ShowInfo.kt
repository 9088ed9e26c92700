/*
 * toShowInfo stamps the current wall-clock millis and takes style 0 when the bean has no adData.
 */
package com.alnoren.quizgame.ad

import com.cs.bd.ad.manager.extend.AdBean

/**
 * What AdViewModel keeps of a shown ad.
 */
class ShowInfo(val moduleId: Int, val adStyle: Int, val shownAt: Long)

fun AdBean.toShowInfo(): ShowInfo = ShowInfo(moduleId, adData?.adStyle ?: 0, System.currentTimeMillis())
