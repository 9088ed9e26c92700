/*
 * Exposes the new-user config's bonus amount and two switches, each read from the JSON on every
 * call.
 */
package com.alnoren.quizgame.config.bean

import com.google.gson.JsonObject

/** Config 976: the new-user envelope and red package. */
class NewUserConfigBean(json: JsonObject, fetchTime: Long, ttl: Long) : BaseConfigBean(json, fetchTime, ttl) {

    /**
     * 0 when the server sent no value.
     */
    val firstBonusCoin: Int
        get() = number("first_bonus_coin", 0)

    /**
     * Off unless the server turns it on.
     */
    fun isAutoReceiveOnExit(): Boolean = flag("auto_receive_on_exit", false)

    fun isShowWithdrawDialog(): Boolean = flag("show_withdraw_dialog", false)
}
