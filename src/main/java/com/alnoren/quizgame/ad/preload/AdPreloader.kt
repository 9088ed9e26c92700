/*
 * Loads only when no ad is stored for the module. A load that is still running is not tracked, so
 * a second call before it finishes starts another load.
 */
package com.alnoren.quizgame.ad.preload

import com.alnoren.quizgame.ad.AdManager
import com.alnoren.quizgame.ad.AppLoadAdParameter
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.cs.bd.ad.manager.extend.AdData

/** Loads the three-meals reward video ahead, so it is ready when the dialog asks for it. */
object AdPreloader {
    fun preload() {
        if (!AdManager.isAdLoaded(ThreeMealsDialog.AD_MODULE)) {
            AdManager.loadAd(AppLoadAdParameter(AppState.getContext(), ThreeMealsDialog.AD_MODULE, AdData.STYLE_REWARD_VIDEO))
        }
    }
}
