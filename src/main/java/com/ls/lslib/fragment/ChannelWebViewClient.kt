/*
 * Flags the shared content state as shown when a finished page's URL begins with the channel URL.
 * Pages elsewhere, such as other hosts, leave it unchanged, and repeat finishes set true again.
 */
package com.ls.lslib.fragment

import android.webkit.WebView
import android.webkit.WebViewClient
import com.ls.lslib.activity.LsInfoFlowViewModel

/**
 * Reports the content as shown once a page of the channel has finished loading.
 */
class ChannelWebViewClient(
    private val viewModel: LsInfoFlowViewModel,
    private val originalUrl: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (url.startsWith(originalUrl)) {
            viewModel.getContentShowLiveData().value = true
        }
    }
}
