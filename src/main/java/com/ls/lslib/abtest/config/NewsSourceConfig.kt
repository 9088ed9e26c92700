/*
 * Parses the news-source A/B JSON. Empty text gives an empty object, so isUrlMode is false and the
 * channel URL is empty. Malformed text makes the constructor throw JSONException.
 */
package com.ls.lslib.abtest.config

import org.json.JSONObject

/**
 * Config 1151: where the news page comes from. news_source 1 is URL mode (channel_url in a WebView);
 * anything else, or no config, is template mode (the Baidu content feed).
 */
class NewsSourceConfig(json: String) {

    private val source: JSONObject = if (json.isEmpty()) JSONObject() else JSONObject(json)

    /**
     * optInt also accepts the string "1".
     */
    fun isUrlMode(): Boolean = source.optInt("news_source") == 1

    fun getChannelUrl(): String = source.optString("channel_url")
}
