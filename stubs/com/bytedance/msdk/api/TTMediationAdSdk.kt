// Stand-in for GroMore's mediation SDK entry (com.bytedance.msdk.api.TTMediationAdSdk), not served: keeps its config.
package com.bytedance.msdk.api

import android.content.Context

object TTMediationAdSdk {
    var config: TTAdConfig? = null
        private set

    @JvmStatic
    fun initialize(context: Context, config: TTAdConfig) {
        this.config = config
    }

    @JvmStatic
    fun updatePangleConfig(config: TTAdConfig) {
        this.config = config
    }
}
