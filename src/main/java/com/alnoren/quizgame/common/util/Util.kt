/*
 * Checks one runtime permission for the given context.
 */
package com.alnoren.quizgame.common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object Util {

    /** The location permission the Wi-Fi scan needs. */
    fun isPermissionGranted(context: Context): Boolean {
        // True only for PERMISSION_GRANTED; a denied permission, or one never requested, gives
        // false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }
}
