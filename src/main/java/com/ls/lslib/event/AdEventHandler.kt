/*
 * Keeps two running totals, one preference key each, which are updated and saved on every call. A
 * null context skips both the count and the log line.
 */
package com.ls.lslib.event

import android.content.Context
import com.ls.lslib.PreferenceHelper
import common.log.core.util.impl.Logger

/**
 * Counts the feed's ad clicks and impressions in the module's preferences.
 */
object AdEventHandler {

    fun onAdClick(context: Context?) {
        count(context, "KEY_AD_CLICK_COUNT")
    }

    fun onAdImpression(context: Context?) {
        count(context, "KEY_AD_IMPRESSION_COUNT")
    }

    private fun count(context: Context?, key: String) {
        context ?: return
        val prefs = PreferenceHelper.get(context)
        // Stored as a decimal string: a missing key reads as "0", so the first click saves "1".
        val count = prefs.get(key, "0").toLong() + 1
        prefs.put(key, count.toString())
        prefs.save()
        Logger.i("LsInfoFlowSdk", "$key = $count")
    }
}
