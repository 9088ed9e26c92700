/*
 * Keeps a clock based on server time. fetchServerTime sends an HTTP request with the cid, app
 * version and short time zone name. When the response carries the expected code and a positive
 * timestamp, ServerTimeCallback stores that timestamp together with the current elapsedRealtime.
 * currentTime adds the elapsed time since then to the stored value, so later changes to the device
 * clock don't affect it. It uses the device clock in debug mode or before any successful fetch.
 */
package com.ex.utils

import android.content.Context
import android.os.SystemClock
import com.base.http.HttpCallback
import com.base.http.HttpClient
import com.base.http.HttpRequest
import com.base.http.request.RequestConfig
import com.base.http.response.HttpResponse
import com.base.http.task.HttpTask
import com.cs.bd.ad.manager.AdSdkManager
import com.qwe.ex.App
import com.qwe.ex.StringDecoder
import common.lib.util.app.info.AppInfoUtils
import org.json.JSONObject
import java.util.TimeZone

object ServerClock {
    // 服务器时间
    private var recordedElapsedRealtime = 0L
    private var serverTime = 0L

    // 服务器时间编码
    private const val SERVER_TIME_CODE = 1

    init {
        StringDecoder.decode("")
        StringDecoder.decode("")
    }

    // 记录服务器时间
    private fun recordServerTime(time: Long) {
        // A time of 0 or less clears serverTime, which sends currentTime back to the device clock.
        serverTime = time
        if (time > 0) {
            recordedElapsedRealtime = SystemClock.elapsedRealtime()
        }
    }

    // 获取服务器时间
    fun fetchServerTime(context: Context) {
        val reqConfigBuilder = HttpRequest.builder()
        reqConfigBuilder.setUrl(StringDecoder.decode(""))
        // The cid is sent as its Int value.
        reqConfigBuilder.addParam(StringDecoder.decode(""), "${AdSdkManager.getInstance().cid.toInt()}")
        reqConfigBuilder.addParam(StringDecoder.decode(""), "${AppInfoUtils.getVersionCode(context)}")
        reqConfigBuilder.addParam(StringDecoder.decode(""), AppInfoUtils.getVersionName(context))
        // This is the short, non-daylight-saving name of the device's default time zone.
        reqConfigBuilder.addParam(StringDecoder.decode(""), TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        val reqConfig: RequestConfig = reqConfigBuilder.build()
        val httpTask: HttpTask = HttpTask(reqConfig, ServerTimeCallback())
        HttpClient.getInstance().execute(httpTask)
    }

    // 返回服务器时间
    fun currentTime(): Long {
        // 调试模式下直接使用本地时间
        return if (App.isDebugMode()) {
            System.currentTimeMillis()
        } else {
            if (serverTime > 0) {
                // For example, a server time of 1000000 recorded at elapsed time 5000, read again
                // at elapsed time 65000, gives 1060000.
                serverTime + (SystemClock.elapsedRealtime() - recordedElapsedRealtime)
            } else {
                System.currentTimeMillis()
            }
        }
    }

    // 获取线上配置的服务器时间回调
    class ServerTimeCallback : HttpCallback {
        override fun onComplete(result: HttpResponse) {
            val content = result.body()
            try {
                // A body that isn't valid JSON throws here and ends up in the catch below.
                val obj = JSONObject(content)
                val code = obj.optInt(StringDecoder.decode(""), 0)
                // Any other code, or a missing one, which reads as 0, leaves the previous server
                // time in place.
                if (code == SERVER_TIME_CODE) {
                    val timestamp: Long = obj.optLong(StringDecoder.decode(""), 0)
                    if (timestamp > 0) {
                        recordServerTime(timestamp)
                        // Checking the flag first avoids building the message when logging is off.
                        if (Logger.isEnabled()) {
                            Logger.logDebug(StringDecoder.decode(""), "${StringDecoder.decode("")}${currentTime()}")
                        }
                    }
                }
            } catch (e: Exception) {
                if (Logger.isEnabled()) {
                    Logger.logError(StringDecoder.decode(""), "${StringDecoder.decode("")}${e.message}")
                }
            }
        }
        /**
         * On a network failure nothing is recorded, so any earlier server time is kept.
         */
        override fun onError(ex: Exception) {
            if (Logger.isEnabled()) {
                Logger.logError(StringDecoder.decode(""), "${StringDecoder.decode("")}${ex.message}")
            }
        }
    }
}
