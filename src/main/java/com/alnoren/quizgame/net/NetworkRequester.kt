/*
 * Posts JSON to the reward server and hands the parsed answer to a ResponseCallback. request
 * blocks and calls the callback on the calling thread. requestCommonActivity adds a wrapper that
 * moves the callbacks to the main thread when it is called from another thread. The shared token,
 * once set, is added to every body.
 */
package com.alnoren.quizgame.net

import android.os.Handler
import android.os.Looper
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Blocking calls to the reward server; run them off the main thread. The base URL is the
 * system property `quizgame.reward.server`.
 */
object NetworkRequester {

    /**
     * Shared client: a call fails with an IOException after 5 s without a connection or 10 s
     * without data.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()
    private val jsonType = MediaType.get("application/json; charset=utf-8")

    /** Sent with every call once the user has logged in. */
    @Volatile
    var token: String? = null

    private fun baseUrl() = System.getProperty("quizgame.reward.server", "http://localhost:18765")

    fun <T> request(path: String, body: Any, type: Class<T>, callback: ResponseCallback<T>) {
        // The body must serialize to a JSON object; Any() gives an empty one.
        val json = gson.toJsonTree(body).asJsonObject
        // Replaces any body field that is also named token.
        token?.let { json.addProperty("token", it) }
        val request = Request.Builder()
            .url(baseUrl() + "/api/" + path)
            .post(RequestBody.create(jsonType, json.toString()))
            .build()
        // Only IOExceptions end here, including the one thrown for a non-2xx status, which reaches
        // onError as NetError.NETWORK with a message such as "HTTP 500".
        val answer = try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                JsonParser().parse(response.body()!!.string()).asJsonObject
            }
        } catch (e: IOException) {
            callback.onError(NetError(NetError.NETWORK, e.message))
            return
        }
        val code = answer.get("code").asInt
        val data = answer.get("data")
        // The answer carries code, data and msg. Code 3 calls onError(3, msg). Code 0 with missing
        // or JSON-null data calls onEmpty. Otherwise data is parsed into type.
        when {
            code != 0 -> callback.onError(NetError(code, answer.get("msg")?.asString))
            data == null || data.isJsonNull -> callback.onEmpty()
            else -> callback.onSuccess(gson.fromJson(data, type))
        }
    }

    fun requestCommonActivity(
        request: CommonActivityRequestBean,
        callback: ResponseCallback<CommonActivityResponseBean>
    ) = request("activity/common", request, CommonActivityResponseBean::class.java,
        if (Looper.myLooper() == Looper.getMainLooper()) callback else MainThreadCallback(callback))

    /** Hands the answer to the main thread, where the activity's callers update their views. */
    private class MainThreadCallback<T>(private val callback: ResponseCallback<T>) : ResponseCallback<T> {
        private val handler = Handler(Looper.getMainLooper())
        override fun onSuccess(response: T) { handler.post { callback.onSuccess(response) } }
        override fun onEmpty() { handler.post { callback.onEmpty() } }
        override fun onError(error: NetError) { handler.post { callback.onError(error) } }
    }
}
