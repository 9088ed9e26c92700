/*
 * A single eagerly created instance, shared between the listener that writes to it and the code
 * that reads it. The support flag and the three references are set separately. Turning support off
 * leaves the stored ad and views in place until the next setSplashInfo.
 */
package com.alnoren.quizgame.function.splash.minwindow

import android.view.View
import com.bytedance.msdk.api.splash.TTSplashAd

/**
 * Holds the GroMore splash ad whose min window is to stay on screen after the splash page.
 */
class SplashMinWindowManager private constructor() {

    private var supportMinWindow = false
    var splashAd: TTSplashAd? = null
        private set
    var splashView: View? = null
        private set
    var decorView: View? = null
        private set

    fun isSupportMinWindow(): Boolean = supportMinWindow

    fun setSupportMinWindow(support: Boolean) {
        supportMinWindow = support
    }

    fun setSplashInfo(splashAd: TTSplashAd, splashView: View, decorView: View?) {
        this.splashAd = splashAd
        this.splashView = splashView
        this.decorView = decorView
    }

    companion object {
        private val instance = SplashMinWindowManager()

        @JvmStatic
        fun getInstance(): SplashMinWindowManager = instance
    }
}
