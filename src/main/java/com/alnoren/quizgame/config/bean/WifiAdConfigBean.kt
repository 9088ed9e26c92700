/*
 * Reads the red-package switches from the config and combines them with EnvelopeManager's
 * video-limit check.
 */
package com.alnoren.quizgame.config.bean

import com.alnoren.quizgame.reward.envelope.EnvelopeManager
import com.google.gson.JsonObject

/** Config 1136: the red package and the daily limit of envelope videos. */
class WifiAdConfigBean(json: JsonObject, fetchTime: Long, ttl: Long) : BaseConfigBean(json, fetchTime, ttl) {

    fun isShowRedPackage(): Boolean = flag("show_red_package", false)

    fun getVideoLimit(): Int = number("video_limit", 0)

    /** Whether the red-package dialog still shows once the video limit is reached. */
    fun isShowDialogOverLimit(): Boolean = flag("show_dialog_over_limit", false)

    /**
     * With the red package on and show-over-limit off, the dialog shows only until
     * isVideoLimitReached returns true; with both on, it always shows.
     */
    fun canShow(): Boolean = isShowRedPackage() && (isShowDialogOverLimit() || !EnvelopeManager.isVideoLimitReached())
}
