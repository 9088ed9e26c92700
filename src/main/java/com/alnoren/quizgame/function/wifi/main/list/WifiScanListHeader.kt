package com.alnoren.quizgame.function.wifi.main.list

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import com.xtwxgr.dragonwifiassistant.R

class WifiScanListHeader(context: Context) : ClassicsHeader(context) {

    init {
        l1l = false
        IIII = context.getString(R.string.wifi_search_running)
        IIlI = context.getString(R.string.wifi_search_finish)
    }
}
