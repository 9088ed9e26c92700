package com.alnoren.quizgame.common

import com.alnoren.quizgame.common.ChannelUtils

object AppInfo {

    val packageName: String
        get() = appPackageName

    /**
     * Read once, when this object is first used, so AppState.init must have run before then.
     */
    private val appPackageName = AppState.application.packageName

    init {
        // Only resolves the string resource; the value is not kept
        AppState.application.getString(R.string.II)
    }

    val channel = ChannelUtils.getChannel(AppState.application)

}
