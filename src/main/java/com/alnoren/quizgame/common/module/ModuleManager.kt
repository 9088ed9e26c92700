/*
 * ModuleManager.init just calls the given module's init with the application, so a DefaultModule
 * subclass does its setup by overriding init.
 */
package com.alnoren.quizgame.common.module

import android.app.Application

/** A part of the app set up once with the application. The default one has nothing to set up. */
open class DefaultModule {
    open fun init(application: Application) {}
}

object ModuleManager {
    fun init(application: Application, module: DefaultModule) {
        module.init(application)
    }
}
