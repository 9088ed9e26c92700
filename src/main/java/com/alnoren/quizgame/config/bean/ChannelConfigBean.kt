/*
 * Reads the reward switch and the per-store enabled flags from the channel config.
 */
package com.alnoren.quizgame.config.bean

import com.google.gson.JsonObject

/** Config 931: per-store switches. */
class ChannelConfigBean(json: JsonObject, fetchTime: Long, ttl: Long) : BaseConfigBean(json, fetchTime, ttl) {

    class StoreConfig(private val enabled: Boolean) {
        fun isEnabled(): Boolean = enabled
    }

    /**
     * Unlike the other switches, this one is on when the key is absent.
     */
    fun isRewardEnabled(): Boolean = flag("reward_enabled", true)

    /**
     * Reads stores.<store>.enabled; a missing level anywhere on that path gives a disabled
     * StoreConfig.
     */
    fun getStoreConfig(store: String): StoreConfig =
        StoreConfig(json.getAsJsonObject("stores")?.getAsJsonObject(store)?.get("enabled")?.asBoolean ?: false)
}
