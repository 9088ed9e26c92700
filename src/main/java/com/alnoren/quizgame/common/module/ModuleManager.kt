package com.alnoren.quizgame.common.module

import android.app.Application

/** Holds the app's feature module and sets it up once. */
object ModuleManager {

    private var module: DefaultModule? = null

    fun init(application: Application, module: DefaultModule) {
        if (this.module != null) return
        this.module = module
        module.init(application)
    }
}
