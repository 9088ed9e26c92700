/*
 * Carries one request's context, module, style and width into AdManager.loadAd. adStyle changes
 * only by attaching a splash container, which forces the splash style whatever style was passed
 * in.
 */
package com.alnoren.quizgame.ad

import android.content.Context
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.cs.bd.ad.manager.extend.AdData

/**
 * One load request for AdManager. A splash container makes it a splash load.
 */
class AppLoadAdParameter(val context: Context, val moduleId: Int, adStyle: Int = AdData.STYLE_NATIVE, val adWidth: Int = 0) {

    var adStyle: Int = adStyle
        private set

    var splashContainer: NativeAdContainer? = null
        private set

    fun setSplashContainer(container: NativeAdContainer) {
        splashContainer = container
        adStyle = AdData.STYLE_SPLASH
    }
}
