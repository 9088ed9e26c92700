package com.alnoren.quizgame.aderror

import android.widget.Toast
import com.alnoren.quizgame.common.AppState
import com.xtwxgr.dragonwifiassistant.R

/**
 * Tells the user that an ad could not be had, with the ad SDK's error code.
 */
object AdErrorHandler {

    fun handleError(type: Int) {
        val context = AppState.getContext()
        Toast.makeText(context, context.getString(R.string.ad_load_failed_tip, type), Toast.LENGTH_SHORT).show()
    }
}
