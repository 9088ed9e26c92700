/*
 * Bridges the SDK's min-window callbacks to the SplashMinWindowManager singleton. Start stores the
 * ad, its view and the activity's decor view; finish clears the support flag.
 */
package com.alnoren.quizgame.function.splash.minwindow

import android.app.Activity
import android.view.View
import com.bytedance.msdk.api.splash.TTSplashAd
import com.bytedance.msdk.api.splash.TTSplashMinWindowListener

/**
 * When the SDK starts a splash's min window and it is enabled, the splash is handed to
 * SplashMinWindowManager; when it ends, the manager lets go of it.
 */
class SplashMinWindowListener(
    private val activity: Activity,
    private val splashAd: TTSplashAd,
    private val splashView: View,
    private var minWindowEnabled: Boolean
) : TTSplashMinWindowListener {

    fun setMinWindowEnabled(enabled: Boolean) {
        minWindowEnabled = enabled
    }

    override fun onMinWindowStart() {
        // When disabled, nothing is stored and the support flag is left unchanged.
        if (minWindowEnabled) {
            val manager = SplashMinWindowManager.getInstance()
            manager.setSupportMinWindow(true)
            // The decor view is null when the activity has no window.
            manager.setSplashInfo(splashAd, splashView, activity.window?.decorView)
        }
    }

    override fun onMinWindowPlayFinish() {
        // Runs whether or not the window was enabled, and only resets the flag.
        SplashMinWindowManager.getInstance().setSupportMinWindow(false)
    }
}
