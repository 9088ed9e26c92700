// Stand-in for the CS ad SDK's client parameters (com.cs.bd.ad.params.ClientParams), not served.
package com.cs.bd.ad.params

class ClientParams(val buyChannel: String, val firstInstallTime: Long, val isUpgrade: Boolean) {
    var useFrom: String? = null
        private set
    var accountId: String? = null
        private set

    fun setUseFrom(useFrom: String) {
        this.useFrom = useFrom
    }

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }
}
