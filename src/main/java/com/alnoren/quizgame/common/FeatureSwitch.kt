/*
 * Asks ConfigManager for bean 931 on each call and casts it, so that bean must be a non-null
 * ChannelConfigBean or the call throws.
 */
package com.alnoren.quizgame.common

import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.ChannelConfigBean

/**
 * Whether the reward layer (coins, envelopes, sign-in) shows, as channel config 931 says.
 */
class FeatureSwitch private constructor() {

    fun isRewardEnabled(): Boolean = (ConfigManager.getInstance().getConfigBean(931) as ChannelConfigBean).isRewardEnabled()

    companion object {
        private val instance = FeatureSwitch()

        @JvmStatic
        fun getInstance(): FeatureSwitch = instance
    }
}
