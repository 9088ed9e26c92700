/*
 * Shows the page named by the key_url argument in a WebView with JavaScript and DOM storage
 * enabled. Its client keeps http and https navigation inside the view and hands every other scheme
 * to the system as an ACTION_VIEW intent.
 */
package com.alnoren.quizgame.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.ref.WeakReference

class WebViewFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.I, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString("key_url")
        requireView().findViewById<WebView>(R.id.I).run {
            configureWebSettings(settings)
            loadUrl(url)
            webViewClient = ExternalLinkClient(requireActivity())
        }
    }

    override fun onDestroyView() {
        // The WebView is destroyed before super.onDestroyView, while requireView can still return
        // the fragment's view.
        requireView().findViewById<WebView>(R.id.I).destroy()
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /**
     * Holds the activity weakly so the WebView's client does not keep it alive. If the activity is
     * gone, a non-web link is dropped but still reported as handled.
     */
    private class ExternalLinkClient(activity: Activity) : WebViewClient() {

        private val activityRef = WeakReference(activity)

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request turns into the text "null". That has no http prefix, so it takes the
            // intent branch.
            val url = request?.url.toString()
            return try {
                when {
                    url.startsWith("http://") || url.startsWith("https://") -> {
                        if (view != null) {
                            view.loadUrl(url)
                        }
                    }
                    else -> {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                        activityRef.get()?.startActivity(intent)
                    }
                }
                // Returning true tells the WebView the client has taken the navigation, so the
                // WebView does not also load the URL itself.
                true
            } catch (ex: Exception) {
                // For example, startActivity throws ActivityNotFoundException when no app handles
                // the scheme. Returning false then lets the WebView try the URL itself.
                false
            }
        }
    }
}
