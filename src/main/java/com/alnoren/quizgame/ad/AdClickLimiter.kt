package com.alnoren.quizgame.ad

import com.alnoren.quizgame.common.pref.SharedPrefs

/** Counts the red-packet taps refused because the day's ad limit was reached. */
object AdClickLimiter {
    fun onLimitReached() {
        val prefs = SharedPrefs.getInstance()
        prefs.put("key_ad_limit_reached_count", prefs.get("key_ad_limit_reached_count", 0) + 1)
        prefs.apply()
    }
}
