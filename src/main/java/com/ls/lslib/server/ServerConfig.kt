/*
 * init must run before context or getAppId is used, or the lateinit read throws. Only the
 * application context is kept, so no activity is held.
 */
package com.ls.lslib.server

import android.annotation.SuppressLint
import android.content.Context
import com.ls.lslib.R

/**
 * The module's settings: the application context it runs in and the Baidu content app id.
 */
@SuppressLint("StaticFieldLeak")
object ServerConfig {

    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getAppId(): String = context.getString(R.string.ls_baidu_app_id)
}
