// Stand-in for Kuaishou's ad SDK entry (com.kwad.sdk.api.KsAdSDK), not served: keeps its config.
package com.kwad.sdk.api

import android.content.Context

object KsAdSDK {
    var config: SdkConfig? = null
        private set

    @JvmStatic
    fun init(context: Context, config: SdkConfig): Boolean {
        this.config = config
        return true
    }
}
