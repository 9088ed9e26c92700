/*
 * Shows the video-limit message as a short toast through showToast.
 */
package com.alnoren.quizgame.tip

import com.alnoren.quizgame.toast.showToast
import com.xtwxgr.dragonwifiassistant.R

/**
 * Tells the user that today's red-packet videos are used up.
 */
object EnvelopeLimitTip {

    fun show() {
        showToast(R.string.envelope_video_limit_tip)
    }
}
