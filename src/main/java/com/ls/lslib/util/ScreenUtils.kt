/*
 * Reports whether the device is interactive, asking PowerManager on every call.
 */
package com.ls.lslib.util

import android.content.Context
import android.os.PowerManager

object ScreenUtils {

    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
