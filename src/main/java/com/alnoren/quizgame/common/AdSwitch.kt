/*
 * Read on every call from the ad_enabled boolean resource through AppState's context.
 */
package com.alnoren.quizgame.common

import com.xtwxgr.dragonwifiassistant.R

/** Whether splash and page ads load at all (setting ad_enabled). */
object AdSwitch {

    fun isAdEnabled(): Boolean = AppState.getContext().resources.getBoolean(R.bool.ad_enabled)
}
