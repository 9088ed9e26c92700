/*
 * Customizes the classic refresh header by hiding the last-refresh time and using Wi-Fi search
 * text for the refreshing and finished states.
 */
package com.alnoren.quizgame.function.wifi.main.list

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import com.xtwxgr.dragonwifiassistant.R

class WifiScanListHeader(context: Context) : ClassicsHeader(context) {

    init {
        mEnableLastTime = false
        mTextRefreshing = context.getString(R.string.wifi_search_running)
        mTextFinish = context.getString(R.string.wifi_search_finish)
    }
}
