/*
 * Asks for a network's password when one is needed and hands the name and password to
 * WifiConnectManager. The dialog closes after one attempt, whether or not Android accepted it.
 */
package com.alnoren.quizgame.function.wifi.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.wifi.WifiConnectManager
import com.alnoren.quizgame.toast.showToast
import com.xtwxgr.dragonwifiassistant.R

/** Asks for the password of a network (when it needs one) and joins it. */
class WifiConnectDialog(
    activity: Activity,
    entrance: String,
    private val needPassword: Boolean,
    private val ssid: String
) : BaseDialog<WifiConnectDialog>(activity, entrance) {

    override fun isFullScreen() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wifi_connect)
        findViewById<TextView>(R.id.tv_connect_ssid).text = ssid
        val password = findViewById<EditText>(R.id.et_connect_password)
        // When hidden the field stays empty, and connect treats an empty password as an open
        // network.
        password.visibility = if (needPassword) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_btn_connect).setOnClickListener {
            // A true result only means Android took the configuration; the join itself settles
            // later, tracked by WifiConnectManager.
            if (!WifiConnectManager.connect(ssid, password.text.toString())) {
                showToast(R.string.wifi_connect_failed)
            }
            // The dialog is dismissed after a failure too, once the toast is shown.
            dismiss()
        }
    }
}
