/*
 * Sets up the simulated device for the Wi-Fi tests through Robolectric's shadows and moves the
 * main looper's clock forward. init is called first in every test, to hand App the application and
 * make Lottie run its tasks inline. setWifi writes the switch, the connection info and
 * ConnectivityManager's Wi-Fi entry and active network together, so every reader of these sees the
 * same state. show makes an activity's window visible so animations can start, and idle advances
 * the main looper by a given time.
 */
package com.alnoren.quizgame.function.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import com.airbnb.lottie.LottieTask
import com.qwe.ex.App
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/** The device's Wi-Fi for the Wi-Fi page tests, through Robolectric's Wi-Fi and connectivity shadows. */
object WifiTestEnv {
    /**
     * This is a getter, so it always returns the current test's application.
     */
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun init() {
        App.init(app)
        // Lottie tasks then run on the calling thread, so animations load without any background
        // thread.
        LottieTask.EXECUTOR = java.util.concurrent.Executor { it.run() }
    }

    /**
     * idleFor runs every main-looper task due within ms and moves the clock that far; idle(0) runs
     * only the tasks already due.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Robolectric leaves the window hidden, so Lottie would never start: make it visible. */
    fun show(activity: android.app.Activity) {
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        // idle(0) runs the work the visibility change posted.
        idle(0)
    }

    /**
     * Only CONNECTED maps to the CONNECTED detailed state; every other state maps to DISCONNECTED.
     * The info is of type TYPE_WIFI, with subtype 0 and marked as available.
     */
    fun wifiInfo(state: NetworkInfo.State) = ShadowNetworkInfo.newInstance(
        if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, state
    )

    /** A WPA2 network in range; a higher [level] is a weaker signal. */
    fun scanResult(ssid: String, level: Int) = ScanResult().apply {
        @Suppress("DEPRECATION")
        SSID = ssid
        // level forms the last BSSID group, so single-digit levels give a two-digit group such as
        // ...:01 for level 1.
        BSSID = "02:00:00:00:00:0$level"
        // For example, level 1 gives -50 and level 3 gives -70.
        this.level = -40 - level * 10
        capabilities = "[WPA2-PSK-CCMP]"
    }

    /** Wi-Fi on and, with an ssid, connected to it. */
    fun setWifi(enabled: Boolean, ssid: String? = null) {
        val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        wm.isWifiEnabled = enabled
        val info = ShadowWifiInfo.newInstance()
        // With no ssid the connection reports UNKNOWN_SSID, which is the disconnected case.
        shadowOf(info).setSSID(ssid ?: WifiManager.UNKNOWN_SSID)
        shadowOf(wm).setConnectionInfo(info)
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val net = wifiInfo(if (ssid != null) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, net)
        // The active network is set only while connected; null means no active network.
        cm.setActiveNetworkInfo(if (ssid != null) net else null)
    }
}
