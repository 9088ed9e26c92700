/*
 * Formats the code into the ad_load_failed_tip string through the application context and shows it
 * with showToast.
 */
package com.alnoren.quizgame.aderror

import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.toast.showToast
import com.xtwxgr.dragonwifiassistant.R

/**
 * Tells the user that an ad could not be had, with the ad SDK's error code.
 */
object AdErrorHandler {

    fun handleError(type: Int) {
        showToast(AppState.getContext().getString(R.string.ad_load_failed_tip, type))
    }
}
