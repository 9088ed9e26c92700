/*
 * Wraps the cleaning SDK behind one shared initialized flag, so init must succeed before clean
 * does any work. clean first reads the boostable memory size, turns it into a short string and
 * logs it with how long the query took. It then starts a garbage clean, and the SDK reports the
 * result to CleanCallback. That callback formats the size the same way and logs the time since the
 * clean was requested.
 */
package com.ex.utils

import android.app.Application
import com.poc.cleansdk.CleanSdk
import com.poc.cleansdk.CleaningListener
import com.qwe.ex.StringDecoder

object CleanManager {

    private var initialized = false

    fun init(application: Application) {
        // A NoClassDefFoundError, meaning the SDK classes are missing at runtime, gets its own
        // branch, but it leaves the flag false just as any other Throwable does.
        initialized = try {
            CleanSdk.init(application)
            Logger.logDebug(StringDecoder.decode(""), StringDecoder.decode(""))
            true
        } catch (e: NoClassDefFoundError) {
            Logger.logError(StringDecoder.decode(""), StringDecoder.decode(""))
            false
        } catch (e: Throwable) {
            Logger.logError(StringDecoder.decode(""), "${StringDecoder.decode("")}$e")
            false
        }
    }

    fun clean() {
        // Without a successful init, clean only logs an error and returns, so no SDK call is made.
        if (!initialized) {
            Logger.logError(StringDecoder.decode(""), StringDecoder.decode(""))
            return
        }

        Logger.logDebug(StringDecoder.decode(""), StringDecoder.decode(""))
        
        // 1. 获取可加速内存大小
        val startTime = System.currentTimeMillis()
        // This default text stays in place when getBoostableMemory throws, so the log line below
        // is written either way.
        var boostableMemoryStr = StringDecoder.decode("")
        try {
            val memorySize = CleanSdk.getBoostableMemory()
            boostableMemoryStr = when {
                // Sizes up to 1000 are kept as they are, and larger ones are divided by 1000 or by
                // 1000000 with integer division, so 2500000 becomes 2. Negative values fall to the
                // last branch and become 0.
                memorySize in 0L..1000L -> "$memorySize"
                memorySize in 1001L..1000000L -> "${memorySize / 1000}${StringDecoder.decode("")}"
                else -> "${memorySize / 1000000}${StringDecoder.decode("")}"
            }
        } catch (e: Exception) {
            Logger.logError(StringDecoder.decode(""), "${StringDecoder.decode("")}${e.message}")
        }
        
        // The duration covers the SDK call and the formatting, including a failed call.
        val duration = System.currentTimeMillis() - startTime
        Logger.logDebug(
            StringDecoder.decode(""),
            "${StringDecoder.decode("")}$boostableMemoryStr${StringDecoder.decode("")}$duration${StringDecoder.decode("")}"
        )

        // 2. 清理垃圾
        Logger.logDebug(StringDecoder.decode(""), StringDecoder.decode(""))
        // This start time is passed to the callback, so the logged duration runs from the request
        // until onCleaned.
        val cleanStartTime = System.currentTimeMillis()
        
        try {
            CleanSdk.cleanGarbage(CleanCallback(cleanStartTime))
        } catch (e: Exception) {
            Logger.logError(StringDecoder.decode(""), "${StringDecoder.decode("")}${e.message}")
        }
    }

    // 清理结果回调
    private class CleanCallback(
        private val startTime: Long
    ) : CleaningListener {
        override fun onCleaned(value: Long) {
            val memorySizeStr = when {
                // The thresholds and divisors match those in clean, so a change to one must be
                // made to the other as well.
                value in 0L..1000L -> "$value"
                value in 1001L..1000000L -> "${value / 1000}${StringDecoder.decode("")}"
                else -> "${value / 1000000}${StringDecoder.decode("")}"
            }
            val duration = System.currentTimeMillis() - startTime
            Logger.logDebug(
                StringDecoder.decode(""),
                "${StringDecoder.decode("")}$memorySizeStr${StringDecoder.decode("")}$duration${StringDecoder.decode("")}"
            )
        }
    }
}
