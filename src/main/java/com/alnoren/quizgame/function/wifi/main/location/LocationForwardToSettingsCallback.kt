/*
 * Supplies the PermissionX step for denied location permissions that must be changed in system
 * settings. It first runs the caller's hook, then shows the library's settings dialog with the
 * fragment's localized message and button texts.
 */
package com.alnoren.quizgame.function.wifi.main.location

import androidx.fragment.app.Fragment
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ForwardScope
import com.xtwxgr.dragonwifiassistant.R

internal class LocationForwardToSettingsCallback(
    private val onForwardToSetting: () -> Unit,
    private val fragment: Fragment
) : ForwardToSettingsCallback {
    override fun onForwardToSettings(scope: ForwardScope, deniedList: List<String>) {
        onForwardToSetting()
        scope.showForwardToSettingsDialog(
            deniedList,
            fragment.getString(R.string.allow_permission_in_settings_manually),
            fragment.getString(R.string.allow_go_to_settings),
            fragment.getString(R.string.denied_go_to_settings)
        )
    }
}
