/*
 * Keeps one Context for code created later; it is null until init runs, and each init call
 * replaces it.
 */
package com.alnoren.quizgame

import android.annotation.SuppressLint
import android.content.Context

/** The application context for components created after start-up. */
@SuppressLint("StaticFieldLeak")
object AppComponents {

    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context
    }
}
