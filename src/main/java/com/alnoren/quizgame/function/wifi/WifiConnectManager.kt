/*
 * Adds a network configuration through WifiManager. Once Android accepts it, the SSID is marked as
 * connecting and WifiStateManager is watched until the connection reaches CONNECTED or
 * DISCONNECTED, which clears the mark. In between, isConnecting lets the UI ask about one SSID.
 */
package com.alnoren.quizgame.function.wifi

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.qwe.ex.App

/** Joins a Wi-Fi network and remembers which one is being joined until the connection settles. */
@Suppress("DEPRECATION")
object WifiConnectManager {

    private var connectingSsid: String? = null

    /**
     * Added only after a successful connect; the observer keeps a set, so connecting again while
     * waiting does not register it twice.
     */
    private val settleListener = object : WifiStateManager.WifiStateCallback {
        override fun onNetworkStateChanged(state: NetworkInfo.State) {
            // In-between states such as CONNECTING keep the mark; a disconnect also clears it, so
            // a failed join stops showing as connecting.
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.DISCONNECTED) {
                connectingSsid = null
                // Removing itself here is allowed because the observer loops over a copy of its
                // listeners.
                WifiStateManager.WifiStateObserver.removeListener(this)
            }
        }

        override fun onWifiEnabled() {}

        override fun onWifiDisabled() {}
    }

    fun isConnecting(ssid: String): Boolean = ssid == connectingSsid

    /** Asks Android to join the network; false when it refuses the configuration. */
    fun connect(ssid: String, password: String?): Boolean {
        val wifiManager = App.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val config = WifiConfiguration()
        // WifiConfiguration takes plain-text SSIDs and passphrases wrapped in double quotes.
        config.SSID = "\"$ssid\""
        if (password.isNullOrEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else {
            config.preSharedKey = "\"$password\""
        }
        // addNetwork returns -1 when the configuration is rejected, and the true argument asks
        // Android to connect to the new network now.
        val networkId = wifiManager.addNetwork(config)
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return false
        }
        connectingSsid = ssid
        WifiStateManager.WifiStateObserver.addListener(settleListener)
        return true
    }
}
