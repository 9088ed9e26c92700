// Stand-in for the vendor HTTP library's task (com.base.http.task.HttpTask): a request and its callback.
package com.base.http.task

import com.base.http.HttpCallback
import com.base.http.request.RequestConfig

class HttpTask(val config: RequestConfig, val callback: HttpCallback)
