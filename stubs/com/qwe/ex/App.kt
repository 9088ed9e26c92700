// Stand-in for com.qwe.ex.App (the ex utility library's context holder, not served).
package com.qwe.ex

import android.content.Context
import android.content.pm.ApplicationInfo

object App {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun isDebugMode(): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
