// Stand-in for GroMore's splash ad (com.bytedance.msdk.api.splash.TTSplashAd), not served. The stand-in
// SDK never hands one out; it only keeps the min-window listener it is given.
package com.bytedance.msdk.api.splash

class TTSplashAd {
    var minWindowListener: TTSplashMinWindowListener? = null
        private set

    fun setMinWindowListener(listener: TTSplashMinWindowListener) {
        minWindowListener = listener
    }
}
