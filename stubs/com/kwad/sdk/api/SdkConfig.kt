// Stand-in for Kuaishou's config (com.kwad.sdk.api.SdkConfig and its Builder), not served.
package com.kwad.sdk.api

class SdkConfig private constructor(val appId: String?, val appName: String?) {

    class Builder {
        private var appId: String? = null
        private var appName: String? = null

        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        /**
         * Both setters drop their value in this stub; Kuaishou's builder keeps it.
         */
        fun showNotification(show: Boolean) = this
        fun debug(debug: Boolean) = this
        fun build() = SdkConfig(appId, appName)
    }
}
