/*
 * The channel strings come from the given context's resources. isAdChannel reads neither of them
 * and instead negates AppState.isStoreChannel.
 */
package com.alnoren.quizgame.common

import android.content.Context
import com.xtwxgr.dragonwifiassistant.R

/**
 * The install channel and the app store it was published to, from the app's resources.
 */
object ChannelUtils {

    fun getChannel(context: Context): String = context.getString(R.string.channel)

    /** The store name, or null for a build not published through a store. */
    fun getStoreChannel(context: Context): String? =
        context.getString(R.string.store_channel).ifEmpty { null }

    /** Ads run on every channel but the app stores'. */
    fun isAdChannel(context: Context): Boolean = !AppState.isStoreChannel(context)
}
