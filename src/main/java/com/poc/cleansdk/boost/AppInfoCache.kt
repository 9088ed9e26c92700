/*
 * Keeps an in-memory map from package name to AppItemInfo, built from the package manager's
 * installed-package list. init must run first. It stores the context and calls refresh, which
 * clears the map and rebuilds it through getInstalledPackages and createAppInfo. getUserApps reads
 * only the map. getAppLabel reads the map first and falls back to a live package-manager lookup
 * for packages that are not cached.
 */
package com.poc.cleansdk.boost

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.util.ArrayMap
import core.common.util.app.info.AppOps

@SuppressLint("StaticFieldLeak")
object AppInfoCache {

    /**
     * Keyed by the trimmed package name from createAppInfo. It is filled only by refresh, which
     * empties it first.
     */
    private val appInfoMap = ArrayMap<String, AppItemInfo>()
    /**
     * Set only by init, and every public method reads it, so a call before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    private fun createAppInfo(info: PackageInfo): AppItemInfo? {
        // A PackageInfo without a name yields null, and refresh then skips it.
        val packageName = info.packageName ?: return null
        val appInfo = AppItemInfo()
        // Trim whitespace from both ends of packageName
        var first = 0
        var last = packageName.length - 1
        // The loop first moves first past leading characters at or below a space, then moves last
        // back over trailing ones. For " a.b " it ends with first 1 and last 3, giving "a.b". An
        // all-blank name ends with first past last and gives an empty string.
        var inTrimTail = false
        while (first <= last) {
            val ch = if (inTrimTail) packageName[last] else packageName[first]
            if (ch > ' ') {
                if (inTrimTail) {
                    break
                } else {
                    inTrimTail = true
                }
            } else {
                if (inTrimTail) last-- else first++
            }
        }
        appInfo.packageName = packageName.subSequence(first, last + 1).toString()
        // The system-app check uses the untrimmed name from PackageInfo, while the map key uses
        // the trimmed one.
        val isSysApp = AppOps.isSystemApp(context, info.packageName)
        appInfo.appName = info.applicationInfo.loadLabel(context.packageManager).toString()
        appInfo.isEnable = info.applicationInfo.enabled
        appInfo.versionName = info.versionName
        appInfo.versionCode = info.versionCode
        appInfo.firstInstallTime = info.firstInstallTime
        appInfo.lastUpdateTime = info.lastUpdateTime
        appInfo.isSysApp = isSysApp
        return appInfo
    }

    fun init(context: Context) {
        this.context = context
        refresh()
    }

    /**
     * Flags 0 asks for no extra package details. Any Throwable is printed and becomes an empty
     * list, so refresh then leaves the map empty.
     */
    fun getInstalledPackages(): MutableList<PackageInfo> {
        val pmgr = context.packageManager
        var pkgs: MutableList<PackageInfo>? = null
        try {
            pkgs = pmgr.getInstalledPackages(0)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return pkgs ?: mutableListOf()
    }

    /**
     * Keeps cached entries that are neither system apps nor the host app's own package, in the
     * ArrayMap's value order.
     */
    fun getUserApps(): ArrayList<AppItemInfo> {
        val apps = ArrayList<AppItemInfo>()
        for (item in appInfoMap.values) {
            if (!item.isSysApp && context.packageName != item.packageName) {
                apps.add(item)
            }
        }
        return apps
    }

    /**
     * Using [AppItemInfo] to cache PackageItem always takes more time and more memory,
     * In some issues, only need the label of a application.
     * So here supply this convenient way to shot the fast way.
     *
     * @param packageName the application packageName to be find
     * @return a Non-null String(although the value maybe empty string)
     */
    fun getAppLabel(packageName: String): String {
        // A cached appName wins. Otherwise the label is loaded live, where getPackageInfo throws
        // NameNotFoundException for an unknown package, and this method does not catch it.
        var appLabel: String? = null
        if (null != appInfoMap[packageName]) {
            appLabel = appInfoMap[packageName]!!.appName
        } else {
            val item = context.packageManager.getPackageInfo(packageName, 0)
            if (null != item) {
                val applicationInfo = item.applicationInfo
                appLabel = applicationInfo.loadLabel(context.packageManager).toString()
            }
        }
        if (null == appLabel) {
            appLabel = ""
        }
        return appLabel
    }

    fun refresh() {
        // Clearing first means a failed package query leaves nothing cached rather than stale
        // entries.
        appInfoMap.clear()
        val pkgInfos = this.getInstalledPackages()
        if (pkgInfos.isNotEmpty()) {
            for (packageInfo in pkgInfos) {
                val appInfo = createAppInfo(packageInfo)
                if (null != appInfo) {
                    // A later PackageInfo with the same trimmed name overwrites the earlier entry.
                    appInfoMap[appInfo.packageName] = appInfo
                }
            }
        }
    }
}
