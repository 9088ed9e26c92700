// Stand-in for the CS ad SDK's show call (com.cs.bd.ad.manager.extend.AdShowUtil), not served.
// Splash and native ads are a plain placeholder view added to the given container; an interstitial
// or reward video reports shown, (video finished,) closed, each after a short delay.
package com.cs.bd.ad.manager.extend

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object AdShowUtil {

    const val STEP_MS = 500L
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showAd(parameter: AdShowParameter) {
        val data = parameter.adData
        val bean = data.adBean
        val container = parameter.container
        if (container != null) {
            val view = TextView(parameter.activity)
            view.text = "Ad"
            view.gravity = Gravity.CENTER
            view.setTextColor(Color.BLACK)
            view.setBackgroundColor(Color.LTGRAY)
            val width = if (data.adWidth > 0) data.adWidth else ViewGroup.LayoutParams.MATCH_PARENT
            container.addView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        bean.interactionListener?.onAdShowed(bean)
        var delay = STEP_MS
        if (data.adStyle == AdData.STYLE_REWARD_VIDEO) {
            handler.postDelayed({ bean.interactionListener?.onVideoPlayFinished() }, delay)
            delay += STEP_MS
        }
        if (container == null || (data.adStyle == AdData.STYLE_SPLASH && parameter.mAutoClose && !parameter.mNotAllowSdkCountdown)) {
            handler.postDelayed({ bean.interactionListener?.onAdClosed() }, delay)
        }
    }
}
