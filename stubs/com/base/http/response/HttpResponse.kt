// Stand-in for the vendor HTTP library's response (com.base.http.response.HttpResponse).
package com.base.http.response

class HttpResponse(private val body: String) {
    fun body(): String = body
}
