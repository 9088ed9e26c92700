// Stand-in for the vendor HTTP library's client (com.base.http.HttpClient, not served): runs each
// task as a GET with its params in the query, through OkHttp, off the calling thread.
package com.base.http

import com.base.http.response.HttpResponse
import com.base.http.task.HttpTask
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class HttpClient private constructor() {
    private val client = OkHttpClient()

    fun execute(task: HttpTask) {
        val url = HttpUrl.parse(task.config.url)
        if (url == null) {
            task.callback.onError(IllegalArgumentException("bad url: ${task.config.url}"))
            return
        }
        val builder = url.newBuilder()
        task.config.params.forEach { (name, value) -> builder.addQueryParameter(name, value) }
        client.newCall(Request.Builder().url(builder.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = task.callback.onError(e)

            override fun onResponse(call: Call, response: Response) {
                response.use { task.callback.onComplete(HttpResponse(it.body()?.string() ?: "")) }
            }
        })
    }

    companion object {
        private val instance = HttpClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
