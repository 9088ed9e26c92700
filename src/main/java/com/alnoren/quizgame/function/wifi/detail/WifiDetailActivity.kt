/*
 * Shows one scanned network. start puts the ScanResult into the intent as a parcelable extra, and
 * onCreate reads it back into a name line and a formatted info line.
 */
package com.alnoren.quizgame.function.wifi.detail

import android.app.Activity
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.widget.TextView
import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.dragonwifiassistant.R

/** One network's details: name, signal, frequency, security and address. */
class WifiDetailActivity : BaseActivity() {

    companion object {
        private const val KEY_SCAN_RESULT = "key_scan_result"

        fun start(activity: Activity, result: ScanResult) {
            activity.startActivity(Intent(activity, WifiDetailActivity::class.java).putExtra(KEY_SCAN_RESULT, result))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_detail)
        findViewById<TextView>(R.id.iv_btn_back).setOnClickListener { finish() }
        @Suppress("DEPRECATION")
        val result = intent.getParcelableExtra<ScanResult>(KEY_SCAN_RESULT) ?: return finish()
        findViewById<TextView>(R.id.tv_detail_ssid).text = result.SSID
        // The arguments follow the order of the wifi_detail_info placeholders: the signal level
        // from WifiUtil, the frequency in MHz, the capability string, then the BSSID.
        findViewById<TextView>(R.id.tv_detail_info).text = getString(
            R.string.wifi_detail_info, WifiUtil.getSignalLevel(result), result.frequency, result.capabilities, result.BSSID
        )
    }
}
