/*
 * Each init call reads the stored count (0 if absent), adds one and applies it, so the count grows
 * by one per call.
 */
package com.alnoren.quizgame.function.autolaunch

import com.alnoren.quizgame.common.pref.SharedPrefs

/** Counts the launches that set up the SDKs, in prefs. */
object AutoLaunchHelper {

    private const val KEY_LAUNCH_COUNT = "key_auto_launch_count"

    fun init() {
        val prefs = SharedPrefs.getInstance()
        prefs.put(KEY_LAUNCH_COUNT, prefs.get(KEY_LAUNCH_COUNT, 0) + 1)
        prefs.apply()
    }
}
