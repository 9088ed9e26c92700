/*
 * Opens the lock-screen activity each time the screen turns off, unless the module's
 * KEY_LOCK_SCREEN_ENABLE preference is false. init must run first, because it sets the
 * ServerConfig context that onScreenOff reads and registers for screen events.
 */
package com.ls.lslib

import android.content.Context
import android.content.Intent
import com.alnoren.quizgame.common.ScreenManager
import com.ls.lslib.activity.LsActivity
import com.ls.lslib.server.ServerConfig

/**
 * Start of the lock-screen module: when the screen turns off while KEY_LOCK_SCREEN_ENABLE is on (the default),
 * the lock screen opens.
 */
object LsInfoFlowSdk : ScreenManager.ScreenListener {

    fun init(context: Context) {
        ServerConfig.init(context)
        ScreenManager.addListener(this)
    }

    override fun onScreenOff() {
        val context = ServerConfig.context
        if (PreferenceHelper.get(context).get("KEY_LOCK_SCREEN_ENABLE", true)) {
            // NEW_TASK lets a context that is not an Activity start the activity.
            context.startActivity(Intent(context, LsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onScreenOn() {
    }

    override fun onUserPresent() {
    }
}
