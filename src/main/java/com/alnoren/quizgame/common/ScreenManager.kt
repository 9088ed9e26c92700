/*
 * Fans screen on, screen off and unlock broadcasts out to registered listeners. A single receiver
 * is registered on the application context the first time ScreenManager is accessed, so
 * AppState.init must already have run.
 */
package com.alnoren.quizgame.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object ScreenManager {

    /**
     * Listeners are called in the order they were added.
     */
    private val listeners: ArrayList<ScreenListener> = arrayListOf()

    private val screenReceiver = object : BroadcastReceiver() { //创建广播监听
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> {
                    listeners.forEach { it.onScreenOn() }
                }

                Intent.ACTION_SCREEN_OFF -> {
                    listeners.forEach { it.onScreenOff() }
                }

                Intent.ACTION_USER_PRESENT -> {
                    listeners.forEach { it.onUserPresent() }
                }
            }
        }
    }

    /**
     * USER_PRESENT arrives after the keyguard is dismissed, separately from SCREEN_ON.
     */
    init {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        AppState.getContext().registerReceiver(screenReceiver, filter)
    }

    /**
     * The equality check means adding the same listener twice still gives one callback per event.
     */
    fun addListener(listener: ScreenListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    interface ScreenListener {
        fun onScreenOn()

        fun onScreenOff()

        fun onUserPresent()
    }
}
