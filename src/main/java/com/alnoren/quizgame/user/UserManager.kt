package com.alnoren.quizgame.user

import java.util.UUID

/**
 * Who this install is to the reward server, and whether the logged-in user is still new.
 */
object UserManager {

    private var deviceId: String? = null

    @Volatile
    var isNewUser = true

    fun getDeviceId(): String = deviceId ?: UUID.randomUUID().toString().also { deviceId = it }

    /** "1" for a user who has not yet taken the new-user envelope, "2" otherwise. */
    fun getUserState(): String = if (isNewUser) "1" else "2"
}
