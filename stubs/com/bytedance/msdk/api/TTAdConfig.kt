// Stand-in for GroMore's config (com.bytedance.msdk.api.TTAdConfig and its Builder), not served.
package com.bytedance.msdk.api

class TTAdConfig private constructor(val appId: String?, val appName: String?, val panglePaid: Boolean,
                                     val pangleDirectDownloadNetworkType: IntArray) {

    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var panglePaid = false
        private var networkTypes = IntArray(0)

        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        /**
         * The setters that just return this drop their value in this stub, so the built config
         * lacks it; GroMore's builder keeps each setting.
         */
        fun openAdnTest(open: Boolean) = this
        fun isPanglePaid(paid: Boolean) = apply { panglePaid = paid }
        fun openDebugLog(open: Boolean) = this
        fun usePangleTextureView(use: Boolean) = this
        fun setPangleTitleBarTheme(theme: Int) = this
        fun allowPangleShowNotify(allow: Boolean) = this
        fun allowPangleShowPageWhenScreenLock(allow: Boolean) = this
        fun setPangleDirectDownloadNetworkType(vararg types: Int) = apply { networkTypes = types }
        fun needPangleClearTaskReset(vararg names: String) = this
        fun build() = TTAdConfig(appId, appName, panglePaid, networkTypes)
    }
}
