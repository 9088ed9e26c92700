/*
 * Stores the first launch time in SharedPrefs once and remembers, per process, whether this run
 * wrote it.
 */
package com.alnoren.quizgame.launch

import com.alnoren.quizgame.common.pref.SharedPrefs

/**
 * When the app was first launched. The first launch is recorded by [init]; a process that
 * recorded it is a new install.
 */
object LaunchInfo {

    private const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"
    /**
     * True only in the process whose init found no stored time; later processes read false, as
     * does any call made before init.
     */
    private var newInstall = false

    fun init() {
        val prefs = SharedPrefs.getInstance()
        // A stored 0 counts as never launched.
        if (prefs.get(KEY_FIRST_LAUNCH_TIME, 0L) == 0L) {
            prefs.put(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
            prefs.apply()
            newInstall = true
        }
    }

    fun isNewInstall(): Boolean = newInstall

    /** 0 before the first [init]. */
    fun getFirstLaunchTime(): Long = SharedPrefs.getInstance().get(KEY_FIRST_LAUNCH_TIME, 0L)
}
