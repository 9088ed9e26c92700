/*
 * Exposes the one preload switch from its config JSON.
 */
package com.alnoren.quizgame.config.bean

import com.google.gson.JsonObject

/** Config 1161: ad preloading. */
class PreloadAdConfigBean(json: JsonObject, fetchTime: Long, ttl: Long) : BaseConfigBean(json, fetchTime, ttl) {

    /**
     * Off when the key is absent.
     */
    fun isSecondSplashAdEnabled(): Boolean = flag("second_splash_ad", false)
}
