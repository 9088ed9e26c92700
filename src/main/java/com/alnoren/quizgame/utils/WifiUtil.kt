/*
 * Reads Wi-Fi state on demand from the system services and publishes a summary through wifiState.
 * The LiveData never updates by itself: callers run refreshState, which setWifiEnabled also does.
 * The connected network's ScanResult is found by matching its SSID. The signal level maps a scan's
 * strength onto 101 steps.
 */
package com.alnoren.quizgame.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.function.wifi.main.LocationDeniedState
import com.alnoren.quizgame.function.wifi.main.WifiConnectedState
import com.alnoren.quizgame.function.wifi.main.WifiDisabledState
import com.alnoren.quizgame.function.wifi.main.WifiDisconnectedState
import com.alnoren.quizgame.function.wifi.main.WifiState
import com.qwe.ex.App

/**
 * The device's Wi-Fi as the pages see it, over Android's WifiManager and ConnectivityManager.
 */
object WifiUtil {

    /**
     * Reads as disabled until the first refreshState.
     */
    private val state = MutableLiveData<WifiState>(WifiDisabledState)

    /** The state [refreshState] last read; WifiModel hands it to the pages. */
    val wifiState: LiveData<WifiState> get() = state

    private fun wifiManager() = App.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun isWifiEnabled(): Boolean = wifiManager().isWifiEnabled

    @Suppress("DEPRECATION")
    fun setWifiEnabled(enabled: Boolean) {
        // For apps targeting Android 10 or later this call has no effect, so the refresh reports
        // the real state rather than the requested one.
        wifiManager().isWifiEnabled = enabled
        refreshState()
    }

    @Suppress("DEPRECATION")
    fun isWifiConnected(): Boolean {
        val cm = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Connected needs the switch on and a connected Wi-Fi NetworkInfo; a missing NetworkInfo
        // counts as not connected.
        return isWifiEnabled() && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
    }

    fun hasLocationPermission(): Boolean =
        App.getContext().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED

    /** Reads the Wi-Fi switch, the location permission and the connection again. */
    fun refreshState() {
        // The checks run in order and the first failing one wins: Wi-Fi on, location permission
        // missing and connected gives LocationDeniedState. Setting value requires the main thread.
        state.value = when {
            !isWifiEnabled() -> WifiDisabledState
            !hasLocationPermission() -> LocationDeniedState
            !isWifiConnected() -> WifiDisconnectedState
            else -> WifiConnectedState
        }
    }

    fun startScan() {
        // Newer Android versions throttle scans, so later results may still come from an earlier
        // scan.
        @Suppress("DEPRECATION")
        wifiManager().startScan()
    }

    /** The last scan's networks; empty while Wi-Fi is off or the location permission is missing. */
    fun getScanResults(): List<ScanResult> =
        if (isWifiEnabled() && hasLocationPermission()) wifiManager().scanResults.orEmpty() else emptyList()

    /** The connected network's SSID, without quotes; null when not connected or hidden. */
    @Suppress("DEPRECATION")
    fun getConnectedSsid(): String? {
        if (!isWifiConnected()) return null
        // The system reports the SSID in quotes, which are stripped here; without location access
        // it reports UNKNOWN_SSID, which becomes null.
        val ssid = wifiManager().connectionInfo?.ssid?.removeSurrounding("\"") ?: return null
        return if (ssid.isEmpty() || ssid == WifiManager.UNKNOWN_SSID) null else ssid
    }

    fun getConnectedScanResult(): ScanResult? {
        val ssid = getConnectedSsid() ?: return null
        // When several access points share one SSID, the first result wins.
        return getScanResults().firstOrNull { it.SSID == ssid }
    }

    /** Signal strength from 0 (none) to 100 (full). */
    @Suppress("DEPRECATION")
    fun getSignalLevel(result: ScanResult): Int = WifiManager.calculateSignalLevel(result.level, 101)
}
