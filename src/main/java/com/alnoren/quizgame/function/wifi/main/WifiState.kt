/*
 * Four fixed Wi-Fi states, each carrying an icon, a status text and a description.
 * WifiUtil.refreshState picks the current one. Only the disconnected and connected states allow
 * listing networks, and only the connected state counts as ready and shows the network's name.
 */
package com.alnoren.quizgame.function.wifi.main

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alnoren.quizgame.common.util.NetworkUtils
import com.alnoren.quizgame.utils.WifiUtil
import com.qwe.ex.App
import com.xtwxgr.dragonwifiassistant.R

/**
 * The Wi-Fi state the pages show, one object each (WifiUtil.refreshState picks it): its icon and
 * texts, and what the user can do in it.
 */
sealed class WifiState(
    @DrawableRes private val icon: Int,
    @StringRes private val statusText: Int,
    @StringRes private val describeText: Int
) {
    fun getIcon(): Int = icon

    /**
     * Open so that the connected state can show the SSID in place of the fixed text.
     */
    open fun getStatusText(): CharSequence = App.getContext().getString(statusText)

    fun getDescribeText(): CharSequence = App.getContext().getString(describeText)

    /** Wi-Fi on and location allowed, so nearby networks can be listed. */
    open fun isWifiAvailable(): Boolean = false

    /** Connected with nothing left to turn on. */
    open fun isWifiReady(): Boolean = false

    /**
     * Asks NetworkUtils directly, so the answer does not depend on which state object is current;
     * mobile data, for example, can give true while Wi-Fi is disabled.
     */
    fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(App.getContext())
}

object WifiDisabledState :
    WifiState(R.drawable.icon_wifi_off, R.string.wifi_state_disabled, R.string.wifi_state_disabled_describe)

object LocationDeniedState :
    WifiState(R.drawable.icon_wifi_location, R.string.wifi_state_location_denied, R.string.wifi_state_location_denied_describe)

/**
 * Networks can be listed here, but isWifiReady stays false until a connection exists.
 */
object WifiDisconnectedState :
    WifiState(R.drawable.icon_wifi_strength_25, R.string.wifi_state_disconnected, R.string.wifi_state_disconnected_describe) {
    override fun isWifiAvailable() = true
}

object WifiConnectedState :
    WifiState(R.drawable.icon_wifi_strength_100, R.string.wifi_state_connected, R.string.wifi_state_connected_describe) {
    override fun isWifiAvailable() = true
    /**
     * The connected name comes from WifiUtil; when it returns null the fixed connected text is
     * shown instead.
     */
    override fun isWifiReady() = true

    /** The connected network's name. */
    override fun getStatusText(): CharSequence = WifiUtil.getConnectedSsid() ?: super.getStatusText()
}
