package com.alnoren.quizgame.common.module

import android.app.Application

/** The app's one module: the main process's application. */
open class DefaultModule {

    var application: Application? = null
        private set

    open fun init(application: Application) {
        this.application = application
    }
}
