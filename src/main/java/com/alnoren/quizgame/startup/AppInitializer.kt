/*
 * init records the launch start time in AppState.
 */
package com.alnoren.quizgame.startup

import android.app.Application
import com.alnoren.quizgame.common.AppState

/** Marks the start of the launch the splash measures its duration from. */
object AppInitializer {

    fun init(application: Application) {
        AppState.markStartTime()
    }
}
