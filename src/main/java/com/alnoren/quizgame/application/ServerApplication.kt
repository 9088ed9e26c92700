package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import com.alnoren.quizgame.common.monitor.AppMonitor
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.guard.GuardManager

/**
 * 「com.ls.lslib.server」进程使用的[BaseQuizApplication]。
 */
class ServerApplication(context: Context, application: Application, processName: String?):
        BaseQuizApplication(context, application, processName) {

    /**
     * Server-process startup runs statistics, monitor, buy tracker, ad SDKs, then the guard
     * server. Unlike the main process, it does not wait for user agreement.
     */
    override fun onCreate() {
        initStatistics()
        AppMonitor.init(application)
        // toInt throws NumberFormatException if the resource is not a decimal integer.
        val abTestCid = application.getString(cn.jiguang.sdk.R.string.diff_config_ab_test_cid).toInt()
        BuyTrackerHelper.init(
                application,
                abTestCid,
                application.getString(com.xtwxgr.dragonwifiassistant.R.string.cfg_commerce_ad_request_product_key),
                application.getString(com.xtwxgr.dragonwifiassistant.R.string.cfg_commerce_ad_request_access_key)
        )
        initAdSdks()
        GuardManager.startServer(application, true)
    }

}
