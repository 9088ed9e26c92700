/*
 * Loads running apps, drops the ignored packages, keeps a random-sized prefix, and later passes
 * the cleanable ones to CleanManager.killRunningApps. Call loadApps before getCleanableSize, which
 * returns 0 while no list is loaded; clearApps empties the stored list afterwards.
 */
package com.poc.cleansdk

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.poc.cleansdk.boost.CleanManager
import com.poc.cleansdk.boost.ProcessCleaner
import com.poc.cleansdk.boost.RunningAppModel
import kotlin.random.Random

abstract class BoostCommonViewModel : ViewModel() {
    abstract val ignoredPackages: ArrayList<String>

    private val runningApps = MutableLiveData<MutableList<RunningAppModel>>()

    fun clearApps() {
        runningApps.value?.clear()
    }

    /**
     * Returns whatever CleanManager.killRunningApps returns for the apps flagged isCleanable, so
     * getting the size also hands those apps to that call.
     */
    fun getCleanableSize(context: Context): Long {
        val apps = runningApps.value ?: return 0
        val list = ArrayList<RunningAppModel>()
        for (app in apps) {
            if (app.isCleanable) {
                list.add(app)
            }
        }
        return CleanManager.killRunningApps(context, list)
    }

    /**
     * Keeps a random 3 to 10 apps, since the upper bound 11 of nextInt is exclusive.
     */
    fun loadApps() {
        val list = ArrayList<RunningAppModel>()
        ProcessCleaner.loadRunningApps(list)

        // 截取指定数量应用
        runningApps.value = filterApps(
            list,
            ignoredPackages,
            Random(System.currentTimeMillis()).nextInt(
                3,
                11
            )
        )
    }

    private fun filterApps(
        list: ArrayList<RunningAppModel>,
        ignoredPkg: ArrayList<String>,
        count: Int
    ): MutableList<RunningAppModel> {
        // A single-app list is returned whole, so neither the ignore filter nor the count cap
        // applies to it.
        if (list.size == 1) {
            return list
        }

        // 过滤掉需要忽略的应用
        val itr = list.iterator()
        while (itr.hasNext()) {
            val app = itr.next()

            var ignored = false
            for (pkg in ignoredPkg) {
                if (app.name == pkg) {
                    ignored = true
                    break
                }
            }

            if (ignored) {
                itr.remove()
            }
        }
        // For example, 12 apps left with count 5 gives the first 5; subList returns a view backed
        // by list.
        return if (list.size > count) list.subList(0, count) else list
    }
}
