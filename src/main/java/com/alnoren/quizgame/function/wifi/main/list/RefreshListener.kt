/*
 * Handles a pull-to-refresh gesture by starting a Wi-Fi scan, closing the refresh header after a
 * fixed 2000 ms delay, and recording a refresh event.
 */
package com.alnoren.quizgame.function.wifi.main.list

import com.alnoren.quizgame.statistic.EventTracker
import com.alnoren.quizgame.utils.WifiUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

object RefreshListener:OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        WifiUtil.startScan()
        refreshLayout.finishRefresh(2000)
        EventTracker.trackRefresh()
    }
}
