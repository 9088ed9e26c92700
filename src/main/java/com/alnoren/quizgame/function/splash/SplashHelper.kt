/*
 * Decides whether a reopen can skip the splash, based only on whether MainActivity is on
 * ActivityStack.
 */
package com.alnoren.quizgame.function.splash

import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.application.ActivityStack

object SplashHelper {

    /** A reopened app goes straight back to the main page while that page is still alive. */
    fun canSkipSplash(): Boolean = ActivityStack.hasActivity(MainActivity::class.java)
}
