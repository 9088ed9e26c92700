/*
 * Keeps the context and started flags for the keep-alive guard. The start methods store the
 * application context where one exists, so the object does not hold on to an activity.
 */
package com.alnoren.quizgame.guard

import android.annotation.SuppressLint
import android.content.Context

/**
 * The keep-alive guard between the main process and the com.ls.lslib.server process: [start] in
 * the main process (for internal or paid users), [startServer] in the server process.
 */
@SuppressLint("StaticFieldLeak")
object GuardManager {

    private var context: Context? = null
    private var started = false
    private var serverStarted = false

    fun init(context: Context) {
        this.context = context
    }

    fun start(context: Context, internal: Boolean) {
        this.context = context.applicationContext ?: context
        started = true
    }

    fun startServer(context: Context, enabled: Boolean) {
        this.context = context.applicationContext ?: context
        // Follows enabled, so a later call with false clears the flag.
        serverStarted = enabled
    }
}
