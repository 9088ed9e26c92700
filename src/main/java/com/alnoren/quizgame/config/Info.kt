package com.alnoren.quizgame.config

import com.alnoren.quizgame.common.AppState
import com.xtwxgr.dragonwifiassistant.R

/** Build settings read from resources. */
object Info {

    /** Whether Home or Recents during the open may bring the app back (setting app_skip_screen). */
    fun getAppSkipScreen(): Boolean = AppState.getContext().resources.getBoolean(R.bool.app_skip_screen)
}
