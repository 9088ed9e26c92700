/*
 * Keeps the app context and two view models as process-wide singletons and uses them for garbage
 * cleaning and boostable-memory estimates. init must run first. It also starts the cache, residue
 * and scheduling work in the background, at most once per 8 hours, tracked by a saved timestamp.
 */
package com.poc.cleansdk

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.Observer
import com.poc.cleansdk.boost.AppInfoCache
import com.poc.cleansdk.boost.ProcessCleaner
import com.poc.cleansdk.cache.AppCacheDataRequest
import com.poc.cleansdk.cache.ResidueDataRequest
import com.poc.cleansdk.cache.TaskScheduler
import com.poc.cleansdk.pref.PrefManager
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
object CleanSdk {
    lateinit var context: Context

    private lateinit var phoneBoostViewModel: PhoneBoostViewModel
    private lateinit var garbageCleanModel: GarbageCleanModel

    fun init(context: Context) {
        CleanSdk.context = context
        AppInfoCache.init(context)
        ProcessCleaner.init(context)
        // A missing key defaults to 0, so on first launch the 28800000 ms (8 hour) check always
        // passes.
        val lastTime = PrefManager.getPrefs().get("KEY_LAST_REQUEST_TIME", 0L)
        // 间隔 8 小时
        if (System.currentTimeMillis() - lastTime >= 28800000L) {
            GlobalScope.launch(Dispatchers.IO) {
                // 获取APP缓存数据
                AppCacheDataRequest(context).requestAppCacheData()
                // 获取残留文件数据
                ResidueDataRequest(context).requestResidueData()
                // 设置定时任务
                TaskScheduler(context).schedule()
                // The timestamp is written on the main thread only after all three steps have run.
                withContext(Dispatchers.Main) {
                    val prefs = PrefManager.getPrefs()
                    prefs.put("KEY_LAST_REQUEST_TIME", System.currentTimeMillis())
                    prefs.save()
                }
            }
        }
        // ViewModel 初始化
        phoneBoostViewModel = PhoneBoostViewModel()
        garbageCleanModel = GarbageCleanModel()
    }

    /**
     * Observes cleanedLive until it reports true, then removes the observer so that cleaning
     * happens once per call. Reset runs only when cleaning succeeds, but the listener gets the
     * size either way.
     */
    fun cleanGarbage(cleaningListener: CleaningListener) {
        val observer = object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                onModelChanged(value)
            }

            fun onModelChanged(scanFinished: Boolean) {
                if (scanFinished) {
                    garbageCleanModel.cleanedLive.removeObserver(this)
                    // Read before clean, so the listener gets the total as it was before cleaning.
                    val totalSize = garbageCleanModel.totalSize(true)
                    garbageCleanModel.clean(true) { cleaned ->
                        if (cleaned) {
                            garbageCleanModel.reset()
                        }
                        cleaningListener.onCleaned(totalSize)
                    }
                }
            }
        }

        garbageCleanModel.cleanedLive.observeForever(observer)
        garbageCleanModel.startScan(context)
    }

    /**
     * When the cleanable size is below 1024, it is replaced by a random 10 to 49 times 1024; the
     * result is then multiplied by 1024. For example, a random 20 gives 20480, then 20971520.
     */
    fun getBoostableMemory(): Long {
        with(phoneBoostViewModel) {
            loadApps()
            var cleanableSize = getCleanableSize(context)
            if (cleanableSize < 1024) {
                cleanableSize = Random.nextInt(10, 50) * 1024L
            }
            cleanableSize *= 1024
            clearApps()
            return cleanableSize
        }
    }
}
