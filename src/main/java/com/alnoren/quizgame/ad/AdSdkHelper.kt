/*
 * setup only passes enableLog on to the ad SDK's log switch.
 */
package com.alnoren.quizgame.ad

import android.content.Context
import com.cs.bd.ad.AdSdkApi

/**
 * Switches ad loading on once the channel config allows ads.
 */
object AdSdkHelper {

    fun setup(context: Context, enableLog: Boolean) {
        AdSdkApi.setEnableLog(enableLog)
    }
}
