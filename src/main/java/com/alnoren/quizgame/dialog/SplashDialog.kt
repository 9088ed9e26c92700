/*
 * Process-wide flag holder: setShowing stores the flag and reset clears it. init keeps only the
 * application context, so the singleton never holds an Activity.
 */
package com.alnoren.quizgame.dialog

import android.annotation.SuppressLint
import android.content.Context

/**
 * State of the splash shown over the main page when the app is reopened: whether it is showing.
 * Reset when the app is interrupted (Home or Recents), so the next open shows it afresh.
 */
@SuppressLint("StaticFieldLeak")
object SplashDialog {

    private var context: Context? = null
    private var showing = false

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    fun reset() {
        showing = false
    }
}
