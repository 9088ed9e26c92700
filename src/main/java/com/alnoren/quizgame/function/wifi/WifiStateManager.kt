/*
 * Relays Android's Wi-Fi switch and connection broadcasts to callbacks through one receiver. The
 * receiver is registered when the first listener arrives and unregistered when the last one
 * leaves. Each broadcast first refreshes WifiUtil's state, then reaches the listeners in the order
 * they were added.
 */
package com.alnoren.quizgame.function.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.alnoren.quizgame.utils.WifiUtil
import com.qwe.ex.App

/** Tells listeners of Android's Wi-Fi broadcasts: the switch and the connection. */
object WifiStateManager {

    interface WifiStateCallback {
        fun onNetworkStateChanged(state: NetworkInfo.State)
        fun onWifiEnabled()
        fun onWifiDisabled()
    }

    object WifiStateObserver : BroadcastReceiver() {
        /**
         * LinkedHashSet keeps the order of calls and ignores a listener added twice.
         */
        private val listeners = LinkedHashSet<WifiStateCallback>()

        fun addListener(listener: WifiStateCallback) {
            // Registering only on the step from empty to one keeps the receiver from being
            // registered twice.
            if (listeners.isEmpty()) {
                val filter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                App.getContext().registerReceiver(this, filter)
            }
            listeners.add(listener)
        }

        fun removeListener(listener: WifiStateCallback) {
            // remove returns false for a listener that was never added, so such a call cannot
            // unregister the receiver.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                App.getContext().unregisterReceiver(this)
            }
        }

        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            // Refreshing before notifying lets listeners read the new WifiUtil state.
            WifiUtil.refreshState()
            // A copy is iterated because a listener may remove itself during the call, as
            // WifiConnectManager's listener does.
            for (listener in listeners.toList()) {
                if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                    // A broadcast without network info skips this listener instead of ending the
                    // loop.
                    val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: continue
                    listener.onNetworkStateChanged(info.state)
                } else when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    WifiManager.WIFI_STATE_ENABLED -> listener.onWifiEnabled()
                    WifiManager.WIFI_STATE_DISABLED -> listener.onWifiDisabled()
                }
            }
        }
    }
}
