/*
 * Posts delayed work to one shared main-looper Handler.
 */
package com.alnoren.quizgame.thread

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread after a delay. */
object MainThreadHelper {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The lambda is wrapped in a new Runnable, so this work cannot be removed; to cancel work
     * later, keep a Runnable and use postDelayed.
     */
    fun runDelayed(delayMs: Long, action: () -> Unit) {
        handler.postDelayed(action, delayMs)
    }

    fun postDelayed(delayMs: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMs)
    }

    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
