/*
 * Maps a PermissionX result onto two hooks. Any granted permission counts as success even if the
 * other was denied, onDenied runs only when nothing was granted, and with both lists empty neither
 * runs.
 */
package com.alnoren.quizgame.function.wifi.main.location

import com.alnoren.quizgame.statistic.EventTracker
import com.permissionx.guolindev.callback.RequestCallback

internal class PermissionResultCallback(
    private val onGranted: () -> Unit,
    private val onDenied: () -> Unit
) : RequestCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (grantedList.isNotEmpty()) {
            onGranted()
            EventTracker.trackEvent("", "")
        } else if (deniedList.isNotEmpty()) {
            onDenied()
            EventTracker.trackEvent("", "")
        }
    }
}
