/*
 * Keeps the application's WifiManager in one place; init must run with the Application before
 * wifiManager is read, or it is still null.
 */
package com.alnoren.quizgame.function.wifi

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager

/** The app-wide Wi-Fi service, set up at start. */
@SuppressLint("StaticFieldLeak")
object WifiHelper {

    var wifiManager: WifiManager? = null
        private set

    fun init(application: Application) {
        // The nullable cast gives null when no Wi-Fi service exists.
        wifiManager = application.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }
}
