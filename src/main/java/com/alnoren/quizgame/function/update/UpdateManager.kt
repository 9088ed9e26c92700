/*
 * init only flips checked to true; nothing here resets it within the process.
 */
package com.alnoren.quizgame.function.update

/** App updates: no update channel is connected, so start-up only marks it checked. */
object UpdateManager {

    var checked = false
        private set

    fun init() {
        checked = true
    }
}
