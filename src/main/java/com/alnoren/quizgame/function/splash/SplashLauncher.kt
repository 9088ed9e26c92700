/*
 * Starts the splash page with enter code 4; createIntent adds NEW_TASK for non-Activity contexts.
 */
package com.alnoren.quizgame.function.splash

import android.content.Context

object SplashLauncher {

    /** Reopens the app at the splash, as after Home or Recents (enter 4). */
    fun launch(context: Context) {
        context.startActivity(SplashActivity.createIntent(context, 4))
    }
}
