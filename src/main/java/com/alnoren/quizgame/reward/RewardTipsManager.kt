/*
 * Shows the tip as a long toast and keeps a reference so hideTips can cancel it.
 */
package com.alnoren.quizgame.reward

import android.widget.Toast
import com.alnoren.quizgame.common.AppState

/**
 * The tip shown over a playing reward video that tells what watching it earns; one at a time,
 * hidden when the video finishes.
 */
object RewardTipsManager {

    private var tips: Toast? = null

    fun showTips(amount: Int, text: String, userId: String) {
        // Cancelling first keeps at most one tip on screen.
        hideTips()
        tips = Toast.makeText(AppState.getContext(), text, Toast.LENGTH_LONG).apply { show() }
    }

    fun hideTips() {
        tips?.cancel()
        tips = null
    }
}
