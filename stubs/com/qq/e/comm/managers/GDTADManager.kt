// Stand-in for Tencent GDT's SDK manager (com.qq.e.comm.managers.GDTADManager), not served: keeps the app id.
package com.qq.e.comm.managers

import android.content.Context

class GDTADManager private constructor() {
    var appId: String? = null
        private set

    fun initWith(context: Context, appId: String): Boolean {
        this.appId = appId
        return true
    }

    companion object {
        private val instance = GDTADManager()

        @JvmStatic
        fun getInstance(): GDTADManager = instance
    }
}
