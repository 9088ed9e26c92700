// Stand-in for GroMore's splash min-window callback (com.bytedance.msdk.api.splash), not served.
package com.bytedance.msdk.api.splash

interface TTSplashMinWindowListener {
    fun onMinWindowStart()
    fun onMinWindowPlayFinish()
}
