/*
 * Looks up device and app facts through Android system services and the package manager. The
 * country code uses a chain of fallbacks: first the SIM country, then the device locales, then the
 * default locale. Package queries go through getPackageInfo, which returns null on failure, so
 * callers can fall back to a default. The dp and px conversions read the display density from the
 * App context rather than from a context passed in.
 */
package com.ex.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.qwe.ex.App
import com.qwe.ex.StringDecoder
import java.util.Locale

/**
 * 设备信息工具类
 */
object DeviceInfo {

    /**
     * 获取 Android ID
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            StringDecoder.decode("")
        )
    }

    /**
     * 获取国家代码
     */
    fun getCountryCode(context: Context): String {
        var countryCode: String? = null
        // The nullable cast lets a missing service fall through to the locale fallbacks.
        val telephonyManager = context.getSystemService(StringDecoder.decode("")) as TelephonyManager?
        if (telephonyManager != null) {
            // Without a SIM this is usually empty, which triggers the locale fallbacks below.
            countryCode = telephonyManager.simCountryIso.lowercase(Locale.getDefault())
        }
        if (countryCode.isNullOrEmpty()) {
            // On Android N and later the locales are scanned in priority order, and the first
            // non-empty country wins. For example, a list of en and fr-FR gives "fr".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locales = LocaleList.getDefault()
                val len = locales.size()
                for (i in 0 until len) {
                    val country = locales[i].country
                    if (country.isNotEmpty()) {
                        countryCode = country.lowercase(Locale.getDefault())
                        break
                    }
                }
            } else {
                countryCode = Locale.getDefault().country.lowercase(Locale.getDefault())
            }
        }
        // This is the final fallback, and it can still return an empty string if the default
        // locale has no country.
        if (countryCode.isNullOrEmpty()) {
            countryCode = Locale.getDefault().country.lowercase(Locale.getDefault())
        }
        return countryCode
    }

    /**
     * 获取版本号
     */
    fun getVersionCode(context: Context, pkgName: String): Int {
        val packageInfo = getPackageInfo(context, pkgName)
        // The value is 1 when the package can't be found.
        return packageInfo?.versionCode ?: 1
    }

    /**
     * 获取首次安装时间
     */
    fun getFirstInstallTime(context: Context, pkgName: String): Long {
        val packageInfo = getPackageInfo(context, pkgName)
        // The value is 0 when the package can't be found.
        return packageInfo?.firstInstallTime ?: 0L
    }

    /**
     * dp 转 px
     */
    fun dpToPx(dp: Float): Int {
        val density = App.getContext().resources.displayMetrics.density
        // Adding 0.5 rounds positive results to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28. Negative results are truncated toward zero instead.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * px 转 dp
     */
    fun pxToDp(px: Float): Int {
        val density = App.getContext().resources.displayMetrics.density
        // At density 3, 100px gives 33.33 + 0.5, which is truncated to 33.
        return (px / density + 0.5f).toInt()
    }

    /**
     * dp 转 px（Int版本）
     */
    fun dpToPxInt(dp: Int): Int {
        return dpToPx(dp.toFloat())
    }

    /**
     * px 转 dp（Int版本）
     */
    fun pxToDpInt(px: Int): Int {
        return pxToDp(px.toFloat())
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(StringDecoder.decode("")) as WindowManager
        // The metrics of the default display are copied into dm, and only the width is read from
        // them.
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        val dm = DisplayMetrics()
        val windowManager = context.getSystemService(StringDecoder.decode("")) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 获取包信息
     */
    private fun getPackageInfo(context: Context, pkgName: String): PackageInfo? {
        var packageInfo: PackageInfo? = null
        // Any exception, such as an unknown package name, is swallowed so that the result is null.
        try {
            val packageManager = context.packageManager
            packageInfo = packageManager.getPackageInfo(pkgName, 0)
        } catch (e: Exception) {
            // ignore
        }
        return packageInfo
    }
}
