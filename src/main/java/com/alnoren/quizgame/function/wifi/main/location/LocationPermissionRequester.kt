/*
 * Starts a PermissionX request for fine and coarse location from a fragment. The settings-forward
 * callback is attached before request() starts the flow, and the grant and deny hooks go to the
 * result callback.
 */
package com.alnoren.quizgame.function.wifi.main.location

import android.Manifest
import androidx.fragment.app.Fragment
import com.permissionx.guolindev.PermissionX

object LocationPermissionRequester {
    fun requestLocationPermission(
        fragment: Fragment,
        onForwardToSetting: () -> Unit,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        val permissions = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val builder = PermissionX.init(fragment).permissions(permissions)
        builder.onForwardToSettings(LocationForwardToSettingsCallback(onForwardToSetting, fragment))
        builder.request(PermissionResultCallback(onGranted, onDenied))
    }
}
