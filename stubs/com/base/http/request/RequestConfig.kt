// Stand-in for the vendor HTTP library's request description (com.base.http.request.RequestConfig).
package com.base.http.request

class RequestConfig(val url: String, val params: Map<String, String>)
