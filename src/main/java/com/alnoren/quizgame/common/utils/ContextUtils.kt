/*
 * Passes the Application on to App.init for code that needs an application context.
 */
package com.alnoren.quizgame.common.utils

import android.app.Application
import com.qwe.ex.App

object ContextUtils {

    /** Hands the application context to the utilities that read it (com.ex.utils through App). */
    fun init(application: Application) {
        App.init(application)
    }
}
