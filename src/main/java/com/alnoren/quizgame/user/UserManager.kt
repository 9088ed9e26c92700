/*
 * Keeps a stored device id for the reward server and a process-wide new-user flag that selects the
 * user state code.
 */
package com.alnoren.quizgame.user

import com.alnoren.quizgame.common.pref.SharedPrefs
import java.util.UUID

/**
 * Who this install is to the reward server, and whether the logged-in user is still new.
 */
object UserManager {

    private const val KEY_DEVICE_ID = "key_reward_device_id"

    /**
     * Starts true in every process until something sets it.
     */
    @Volatile
    var isNewUser = true

    /** Made once per install and kept, so the server finds the same user on every start. */
    @Synchronized
    fun getDeviceId(): String {
        val prefs = SharedPrefs.getInstance()
        // When nothing is stored, a random UUID is created and saved before it is returned;
        // @Synchronized keeps two threads from creating two ids.
        return prefs.getString(KEY_DEVICE_ID, "").ifEmpty {
            UUID.randomUUID().toString().also {
                prefs.putString(KEY_DEVICE_ID, it)
                prefs.apply()
            }
        }
    }

    /** "1" for a user who has not yet taken the new-user envelope, "2" otherwise. */
    fun getUserState(): String = if (isNewUser) "1" else "2"
}
