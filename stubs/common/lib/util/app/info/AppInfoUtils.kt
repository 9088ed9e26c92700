// Stand-in for the vendor util common.lib.util.app.info.AppInfoUtils (not served): this app's
// version, from the package manager.
package common.lib.util.app.info

import android.content.Context

object AppInfoUtils {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
