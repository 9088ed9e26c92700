/*
 * Shared Wi-Fi page state: the Wi-Fi state from WifiUtil and a LiveData of nearby networks. One
 * receiver refreshes both on Wi-Fi, network and scan broadcasts. Pages call attach and detach in
 * pairs, and the receiver stays registered while at least one page is attached.
 */
package com.alnoren.quizgame.function.wifi.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.utils.WifiUtil
import com.qwe.ex.App

/**
 * The Wi-Fi pages' shared state (activity scoped): the Wi-Fi state and the nearby networks, kept
 * current while a page is attached.
 */
class WifiModel : ViewModel() {

    val wifiState: LiveData<WifiState> = WifiUtil.wifiState

    /**
     * Starts as an empty list, so observers get a list before the first scan has finished.
     */
    private val results = MutableLiveData<List<ScanResult>>(emptyList())
    val scanResults: LiveData<List<ScanResult>> get() = results

    /**
     * Number of pages attached; for example two attaches give 2, one detach leaves the receiver
     * registered at 1, and the second detach unregisters it at 0.
     */
    private var attachCount = 0

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshPermission()
            refreshWifi()
        }
    }

    fun attach() {
        // Only the first attach registers the receiver and starts a scan; every attach still
        // refreshes, so a newly attached page sees current data.
        if (attachCount++ == 0) {
            val filter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            App.getContext().registerReceiver(receiver, filter)
            WifiUtil.startScan()
        }
        refreshPermission()
        refreshWifi()
    }

    fun detach() {
        // The check stops an extra detach from driving the count below zero or unregistering a
        // receiver that is not registered.
        if (attachCount > 0 && --attachCount == 0) {
            App.getContext().unregisterReceiver(receiver)
        }
    }

    fun isPermissionGranted(): Boolean = WifiUtil.hasLocationPermission()

    /** Reads the state again after the location permission may have changed. */
    fun refreshPermission() {
        WifiUtil.refreshState()
    }

    /** Reads the nearby networks again. */
    fun refreshWifi() {
        results.value = WifiUtil.getScanResults()
    }

    /**
     * Unregisters if pages were still attached when the model is cleared, so the receiver does not
     * outlive it.
     */
    override fun onCleared() {
        if (attachCount > 0) {
            attachCount = 0
            App.getContext().unregisterReceiver(receiver)
        }
    }
}
