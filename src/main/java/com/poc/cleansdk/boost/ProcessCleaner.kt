/*
 * Builds a list of RunningAppModel entries for apps that can be stopped, and kills background
 * processes by package. init must run first to set the context, both managers and the launchable
 * set. loadRunningApps reads running processes directly. When that list is short on API levels
 * above 21, it uses collectBackgroundApps instead, which joins AppInfoCache's user apps with
 * RunningPidMapper's pid map through buildAppItems. Both paths skip whitelisted and protected
 * packages and merge pids into an existing entry for the same package. They also fill in the
 * label, memory, foreground-service flag and launcher flag.
 */
package com.poc.cleansdk.boost

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ActivityManager.RunningServiceInfo
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import core.common.util.app.info.AppOps
import java.util.Random

@SuppressLint("StaticFieldLeak")
object ProcessCleaner {

    private val ignoredPackages: ArrayList<String> = ArrayList()
    private lateinit var actManager: ActivityManager
    private lateinit var pkgManager: PackageManager
    /**
     * Holds the process names of launcher activities, gathered in init by getLauncherActivities.
     * isLauncherApp looks package names up in this set.
     */
    private lateinit var launchableApps: HashSet<String>
    /**
     * All lateinit fields here are set only by init, so calling loadRunningApps or killProcess
     * before it throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Appends one RunningAppModel for each cached app not yet in apps. With exclude true, apps
     * with no pids are skipped. With exclude false, every app that passes the filters is added,
     * and an app without pids gets the random memory estimate.
     */
    private fun buildAppItems(apps: MutableList<RunningAppModel>, exclude: Boolean,
                              pidMap: Map<String, List<Int>>, appInfos: ArrayList<AppItemInfo>
    ) {
        // Fetches up to 100 running services once and reuses them for every app's foreground
        // check.
        val runningServices = getRunningServiceList(100)
        for (item in appInfos) {
            val pkg = item.packageName!!
            if (context.packageName == pkg) continue
            if (exclude && !pidMap.containsKey(pkg)) continue
            if (AppOps.isIgnored(context, pkg)) continue
            if (ProcessWhitelist.isWhitelisted(pkg)) continue
            // An entry already in apps keeps its fields. Only its pid list is replaced, and only
            // when pidMap has pids for it.
            var appItem = findAppItem(pkg, apps)
            if (appItem != null) {
                if (pidMap.containsKey(pkg)) {
                    appItem.pids.clear()
                    appItem.pids.addAll(pidMap[pkg]!!)
                }
                continue
            }
            // This protection check comes after the merge step, so an entry already present still
            // has its pids refreshed.
            if (ProcessWhitelist.isProtectedProcess(pkg, item.isSysApp)) continue
            appItem = RunningAppModel()
            appItem.appName = AppInfoCache.getAppLabel(item.packageName!!)
            if (pidMap.containsKey(pkg)) {
                appItem.pids.addAll(pidMap[pkg]!!)
                // Memory is the summed PSS over every pid of the package.
                appItem.memory = getProcessMemoryPss(pidMap[pkg]!!.toIntArray())
            } else {
                appItem.memory = getProcessMemoryPss(intArrayOf())
            }
            appItem.packageName = item.packageName
            appItem.setCleanable(item.isSysApp)
            appItem.setForeground(isForegroundService(runningServices, item.packageName!!))
            appItem.isLaunchable = isLauncherApp(item.packageName!!)
            apps.add(appItem)
        }
    }

    private fun isLauncherApp(packageName: String): Boolean {
        return launchableApps.contains(packageName)
    }

    private fun addDefaultIgnored() {
        ignoredPackages.add("com.sds.android.ttpod")
    }

    // Without pids the memory usage is only estimated with a random value.
    private fun getProcessMemoryPss(pidArr: IntArray): Long {
        // nextInt(9216) yields 0 to 9215, so the estimate falls between 1024 and 10239.
        if (0 == pidArr.size) {
            return 1024L + Random().nextInt(1024 * 9).toLong()
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var totalPss = 0L
        // Sums totalPss, in kB, over the given processes. For example, pids reporting 3000 and 500
        // give 3500.
        val memoryInfos = am.getProcessMemoryInfo(pidArr)
        if (null != memoryInfos) {
            for (info in memoryInfos) {
                totalPss += info.totalPss.toLong()
            }
        }
        return totalPss
    }

    private fun collectBackgroundApps(apps: MutableList<RunningAppModel>) {
        try {
            val userApps = AppInfoCache.getUserApps()
            val pidMap = RunningPidMapper.collectPids(context)
            // When the pid map holds only the host package, no other app's pids are visible.
            // Exclude is then false, and all user apps are listed with estimated memory. Otherwise
            // only apps that have pids are kept.
            val onlyOwnPids = 1 == pidMap.size && pidMap.containsKey(context.packageName)
            buildAppItems(apps, !onlyOwnPids, pidMap, userApps)
        } catch (oom: OutOfMemoryError) {
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Linear search by package name that returns the first match or null.
     */
    private fun findAppItem(packageName: String, apps: List<RunningAppModel>): RunningAppModel? {
        for (app in apps) {
            if (app.packageName == packageName) {
                return app
            }
        }
        return null
    }

    fun loadRunningApps(apps: MutableList<RunningAppModel>) {
        val runningList = actManager.runningAppProcesses
        // Drops the host app's own processes, including any extra process whose name starts with
        // its package name, such as one ending in ":remote".
        runningList?.removeAll { it.processName.startsWith(context.packageName) }
        // On API levels above 21, a null list or fewer than five remaining processes switches to
        // the pid-map path. At API 21 and below, a null list just ends the scan.
        if (Build.VERSION.SDK_INT > 21 && (runningList == null || runningList.size < 5)) {
            collectBackgroundApps(apps)
            return
        }
        if (runningList == null) return

        try {
            val runningServices = getRunningServiceList(100)
            var applicationInfo: ApplicationInfo?
            for (processInfo in runningList) {
                // A process can host several packages, and each is handled separately. A package
                // already added from an earlier process only gains this pid.
                for (pkg in processInfo.pkgList) {
                    if (ProcessWhitelist.isWhitelisted(pkg)) continue
                    // A package the package manager does not know is logged and becomes null. It
                    // can still add its pid to an existing entry but never creates a new one.
                    applicationInfo = try {
                        pkgManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
                    } catch(e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                    var appItem = findAppItem(pkg, apps)
                    if (appItem != null) {
                        appItem.pids.add(processInfo.pid)
                        continue
                    }
                    if (applicationInfo == null) continue
                    val isSysApp = AppOps.isSystemApp(context, applicationInfo.packageName)
                    if (ProcessWhitelist.isProtectedProcess(pkg, isSysApp)) continue
                    appItem = RunningAppModel()
                    appItem.appName = pkgManager.getApplicationLabel(applicationInfo).toString()
                    appItem.pids.add(processInfo.pid)
                    appItem.processName = processInfo.processName
                    appItem.packageName = applicationInfo.packageName
                    appItem.setCleanable(isSysApp)
                    appItem.setForeground(isForegroundService(runningServices, applicationInfo.packageName))
                    appItem.isLaunchable = isLauncherApp(applicationInfo.packageName)
                    // Memory counts only this first process's pid, even when later processes add
                    // more pids to the entry.
                    appItem.memory = getProcessMemoryPss(intArrayOf(processInfo.pid))
                    apps.add(appItem)
                }
            }
        } catch (oom: OutOfMemoryError) {
            System.gc()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps each launcher activity's process name to its ResolveInfo. Activities sharing a process
     * name overwrite each other, and a failed query gives an empty map.
     */
    fun getLauncherActivities(): HashMap<String, ResolveInfo> {
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var resolveInfos: List<ResolveInfo>? = null
        try {
            // 此处有几率会引起OOM，因此加此异常管理
            resolveInfos = pkgManager.queryIntentActivities(launcherIntent, 0)
        } catch (oom: OutOfMemoryError) {
            oom.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val map = HashMap<String, ResolveInfo>()
        resolveInfos?.forEach { ri ->
            val processName = ri.activityInfo.processName
            map[processName] = ri
        }
        return map
    }

    fun init(context: Context) {
        this.context = context
        actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        pkgManager = context.packageManager
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val launchers = getLauncherActivities()
        launchableApps = HashSet(launchers.keys)
        addDefaultIgnored()
    }

    // 应用程序是否属于前台服务。
    fun isForegroundService(runningServices: List<RunningServiceInfo>, packageName: String): Boolean {
        // A package counts only when one of its services in the given list is marked foreground.
        // An empty list or empty name gives false.
        if (runningServices.isEmpty() || TextUtils.isEmpty(packageName)) return false
        return runningServices.any {
            it.service.packageName == packageName && it.foreground
        }
    }

    fun killProcess(packageName: String?) {
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
        actManager.killBackgroundProcesses(packageName)
    }

    /**
     * Any exception from the activity manager is printed and yields an empty list, so callers
     * never get null.
     */
    fun getRunningServiceList(maxServiceNum: Int): MutableList<RunningServiceInfo> {
        var services: MutableList<RunningServiceInfo>? = null
        try {
            services = actManager.getRunningServices(maxServiceNum)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return services ?: mutableListOf()
    }

    /**
     * List matched runningServices info attached to the [apps] parameter.
     *
     * @param context
     * @param apps is to be attached runningServices.
     *
     * @return [apps] parameter
     */
    fun attachRunningServices(context: Context, apps: MutableList<RunningAppModel>?): MutableList<RunningAppModel>? {
        // Null or empty input is returned unchanged. Each app's service list is cleared and
        // refilled with the components whose package matches. If the query throws, every app ends
        // with an empty list.
        if (apps == null || apps.isEmpty()) return apps
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var services: MutableList<RunningServiceInfo>? = null
        try {
            // Int.MAX_VALUE requests every running service rather than a capped number.
            services = actManager.getRunningServices(Int.MAX_VALUE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        apps.forEach { app ->
            app.services.clear()
            services?.forEach { service ->
                if (app.packageName == service.service.packageName) {
                    app.services.add(service.service)
                }
            }
        }

        return apps
    }
}
