/*
 * isEnabled defaults to true, so implementers override it only to opt out.
 */
package com.alnoren.quizgame.common

/** What ApplicationProxy hands on to its per-process delegate. */
interface AppLifecycle {
    fun onCreate()

    fun isEnabled(): Boolean = true
}
