// Stand-in for the vendor HTTP library's request builder (com.base.http.HttpRequest, not served).
package com.base.http

import com.base.http.request.RequestConfig

object HttpRequest {
    @JvmStatic
    fun builder() = Builder()

    class Builder {
        private var url = ""
        private val params = LinkedHashMap<String, String>()

        fun setUrl(url: String) = apply { this.url = url }

        fun addParam(name: String, value: String) = apply { params[name] = value }

        fun build() = RequestConfig(url, params)
    }
}
