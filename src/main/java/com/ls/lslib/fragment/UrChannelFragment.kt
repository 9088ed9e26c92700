/*
 * Shows one channel as a web page in a WebView, using the URL from the arguments. loadChannelUrl
 * runs its body at most once per instance, either straight from initView or, when the delay flag
 * is set, from the first onResume. The loaded address is built from the raw URL and logged with
 * it. Back presses step back through the WebView history.
 */
package com.ls.lslib.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.ls.lslib.R
import com.ls.lslib.activity.LsInfoFlowViewModel
import com.ls.lslib.databinding.FragmentChannelUrlBinding
import com.ls.lslib.util.UrlUtils
import common.log.core.util.impl.Logger

class UrChannelFragment : BaseFragment() {

    private var webView: WebView? = null
    private var channelUrl: String? = null
    /**
     * When true, initView leaves loading to onResume.
     */
    private var delayInit = false
    /**
     * Set before the URL check, so an empty URL uses up the single attempt.
     */
    private var urlLoadRequested = false

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_channel_url, container, false)
    }

    private fun loadChannelUrl() {
        if (urlLoadRequested) {
            return
        }
        urlLoadRequested = true
        if (channelUrl.isNullOrEmpty()) {
            return
        }
        // Safe to force: channelUrl and webView are set together in initView, and empty URLs
        // returned before either was set.
        webView!!.apply {
            settings.javaScriptEnabled = true
            val url = channelUrl!!
            // UrlUtils.buildUrl derives the address that is actually loaded from the raw channel
            // URL.
            val realUrl = UrlUtils.buildUrl(this@UrChannelFragment.context, url)
            Logger.i(
                "LsInfoFlowSdk_LsAct",
                "百度内容源原始URL:$url"
            )
            Logger.i("LsInfoFlowSdk_LsAct", "加载百度内容源和回传参数:$realUrl")
            loadUrl(realUrl)
            val infoFlowViewModel =
                ViewModelProvider(requireActivity()).get(LsInfoFlowViewModel::class.java)
            // The client is given the raw URL, not the built one.
            webViewClient = ChannelWebViewClient(infoFlowViewModel, url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val url = arguments?.getString("key_channel_url", "") ?: ""
        delayInit = arguments?.getBoolean("key_delay_init", false) ?: false
        if (url.isEmpty()) {
            return
        }
        channelUrl = url
        val binding = FragmentChannelUrlBinding.bind(view).apply {
            this@UrChannelFragment.webView = this.webView
        }
        if (!delayInit) loadChannelUrl()
    }

    override fun onResume() {
        super.onResume()
        loadChannelUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the WebView releases it; the view is not used after this.
        webView?.apply { destroy() }
    }

    override fun handleBackPressed(): Boolean {
        webView?.apply {
            if (canGoBack()) {
                goBack()
            }
        }
        // Reports the press as handled even when there is no history to go back to.
        return true
    }

}
