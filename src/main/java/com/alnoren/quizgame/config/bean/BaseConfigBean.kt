/*
 * Holds a config's JSON with its fetch time and lifetime, and gives subclasses typed reads with
 * defaults.
 */
package com.alnoren.quizgame.config.bean

import com.google.gson.JsonObject

/**
 * A config as the server sent it, kept until [ttl] ms after [fetchTime]. A bean that was never
 * fetched holds the defaults and is expired.
 */
open class BaseConfigBean(protected val json: JsonObject, private val fetchTime: Long, private val ttl: Long) {

    /**
     * fetchTime 1000 with ttl 500 counts as expired from 1500 on.
     */
    fun isExpired(): Boolean = System.currentTimeMillis() >= fetchTime + ttl

    /**
     * An absent key gives the default.
     */
    protected fun flag(name: String, default: Boolean) = json.get(name)?.asBoolean ?: default

    protected fun number(name: String, default: Int) = json.get(name)?.asInt ?: default
}
