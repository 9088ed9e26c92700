// Stand-in for the CS ad SDK's manager (com.cs.bd.ad.manager.AdSdkManager), not served: keeps what initSDK was given.
package com.cs.bd.ad.manager

class AdSdkManager private constructor() {
    var cid: String = ""
        private set
    var channel: String = ""
        private set
    var userId: String = ""
        private set

    internal fun init(cid: String, channel: String, userId: String) {
        this.cid = cid
        this.channel = channel
        this.userId = userId
    }

    companion object {
        private val instance = AdSdkManager()

        @JvmStatic
        fun getInstance(): AdSdkManager = instance
    }
}
