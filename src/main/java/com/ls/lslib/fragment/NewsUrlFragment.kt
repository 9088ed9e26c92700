/*
 * Builds a UrChannelFragment carrying the configured channel URL as argument key_channel_url.
 * getConfig(1151) must return a NewsSourceConfig, or the cast throws.
 */
package com.ls.lslib.fragment

import android.os.Bundle
import com.ls.lslib.abtest.AbTestManager
import com.ls.lslib.abtest.config.NewsSourceConfig

/**
 * URL mode: the channel URL of config 1151 in a WebView.
 */
class NewsUrlFragment : NewsFragment() {

    override fun createChannelFragment(): BaseFragment = UrChannelFragment().apply {
        val config = AbTestManager.getConfig(1151) as NewsSourceConfig
        arguments = Bundle().apply { putString("key_channel_url", config.getChannelUrl()) }
    }
}
