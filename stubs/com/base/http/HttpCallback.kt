// Stand-in for the vendor HTTP library's callback (com.base.http.HttpCallback).
package com.base.http

import com.base.http.response.HttpResponse

interface HttpCallback {
    fun onComplete(result: HttpResponse)
    fun onError(ex: Exception)
}
