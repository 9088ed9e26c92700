// Stand-in for Pangle's config (com.bytedance.sdk.openadsdk.TTAdConfig and its Builder), not served.
package com.bytedance.sdk.openadsdk

class TTAdConfig private constructor(val appId: String?, val appName: String?, val directDownloadNetworkType: IntArray) {

    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var networkTypes = IntArray(0)

        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        /**
         * The setters that just return this drop their value in this stub; Pangle's builder keeps
         * each setting in the config.
         */
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun allowShowPageWhenScreenLock(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun supportMultiProcess(support: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = apply { networkTypes = types }
        fun useTextureView(use: Boolean) = this
        fun build() = TTAdConfig(appId, appName, networkTypes)
    }
}
