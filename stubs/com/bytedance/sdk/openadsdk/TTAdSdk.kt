// Stand-in for Pangle's SDK entry (com.bytedance.sdk.openadsdk.TTAdSdk), not served: init succeeds and keeps the config.
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    interface InitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    var config: TTAdConfig? = null
        private set

    @JvmStatic
    fun init(context: Context, config: TTAdConfig, callback: InitCallback) {
        this.config = config
        callback.success()
    }

    @JvmStatic
    fun updateAdConfig(config: TTAdConfig) {
        this.config = config
    }
}
