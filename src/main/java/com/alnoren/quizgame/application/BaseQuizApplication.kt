package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import com.bytedance.msdk.api.TTMediationAdSdk
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.params.ClientParams
import com.cs.bd.buytracker.NoOpTrackerCallback
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.cs.statistic.StatisticsManager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.SdkConfig
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.common.AppInfo
import com.alnoren.quizgame.common.AppLifecycle
import com.alnoren.quizgame.common.monitor.AppMonitor
import com.alnoren.quizgame.common.statistic.StatisticHelper
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.ChannelUtils
import com.ex.utils.DeviceInfo
import com.alnoren.quizgame.guard.GuardManager
import com.alnoren.quizgame.launch.LaunchInfo
import com.qq.e.comm.managers.GDTADManager

/**
 * 各进程共用的初始化逻辑：统计与广告SDK。
 */
open class BaseQuizApplication(
        context: Context,
        protected val application: Application,
        processName: String?
): AppLifecycle {

    /**
     * Lazy, so resources are read on the first ad init and not in the constructor. Buy data
     * pushes a freshly built config, since the download network types depend on it.
     */
    private val ttAdConfig: TTAdConfig by lazy { buildTtAdConfig() }

    /**
     * Kept as a builder so download network types can be reset and rebuilt after buy data arrives.
     */
    private val ttAdConfigBuilder: com.bytedance.msdk.api.TTAdConfig.Builder by lazy { buildTtAdConfigBuilder() }

    /**
     * Runs on construction, inside ApplicationProxy.attachBaseContext, for every process.
     */
    init {
        GuardManager.init(context)
    }

    /**
     * Both TTAdSdk init results are ignored.
     */
    protected fun initAdSdks() {
        TTAdSdk.init(application, ttAdConfig, object : TTAdSdk.InitCallback {
            override fun success() {
            }

            override fun fail(code: Int, msg: String?) {
            }
        })
        TTMediationAdSdk.initialize(application, ttAdConfigBuilder.build())
        GDTADManager.getInstance().initWith(application, application.getString(cn.jiguang.sdk.R.string.diff_gdt_ad_app_id))
        KsAdSDK.init(
                application,
                SdkConfig.Builder()
                    .appId(application.getString(cn.jiguang.sdk.R.string.diff_ks_ad_app_id))
                    .appName(application.resources?.getString(com.qq.e.R.string.app_name))
                    .showNotification(true)
                    .debug(false)
                    .build()
        )
        AdSdkApi.setEnableLog(false)
        AdSdkApi.initSDK(
                application,
                application.packageName,
                StatisticsManager.getUserId(application),
                "",
                ChannelUtils.getChannel(application),
                buildClientParams()
        )
        AdSdkApi.setKeyBehaviorListener(application, KeyBehaviorHandler)
        // Buy data can change paid status. So client params and the Pangle config are rebuilt and
        // pushed again.
        BuyTrackerHelper.addBuyCallback(object : NoOpTrackerCallback() {
            override fun onUserInfo(
                    userInfo: UserInfo?
            ) {
                AdSdkApi.setClientParams(application, buildClientParams())
                TTAdSdk.updateAdConfig(buildTtAdConfig())
                ttAdConfigBuilder.setPangleDirectDownloadNetworkType(*getPangleDownloadTypes())
                TTMediationAdSdk.updatePangleConfig(ttAdConfigBuilder.build())
            }
        })
    }

    /**
     * Built from current tracker state, so values differ before and after the buy callback.
     */
    private fun buildClientParams(): ClientParams {
        val tracker = BuyTrackerHelper
        tracker.userLevel.toString()
        val params = ClientParams(
                tracker.getBuyChannel(),
                DeviceInfo.getFirstInstallTime(application, application.packageName),
                !LaunchInfo.isNewInstall()
        )
        params.setUseFrom(tracker.userLevel.toString())
        params.setAccountId(tracker.accountId)
        return params
    }

    /**
     * Ad-allowed users get the list {4, 5, 3}; everyone else gets {0}.
     */
    private fun getDirectDownloadTypes(): IntArray {
        return if (isAdAllowed()) {
            intArrayOf(4, 5, 3)
        } else {
            intArrayOf(0)
        }
    }

    private fun getPangleDownloadTypes(): IntArray {
        return if (isAdAllowed()) {
            intArrayOf(4, 5, 3)
        } else {
            intArrayOf(0)
        }
    }

    /**
     * True for paid users and internal users alike.
     */
    private fun isAdAllowed(): Boolean {
        val tracker = BuyTrackerHelper
        val isPaid = tracker.isPaidUser() || AppUtils.isInternalUser(application)
        return isPaid
    }

    private fun buildTtAdConfig(): TTAdConfig {
        return TTAdConfig.Builder()
                .appId(application.getString(cn.jiguang.sdk.R.string.diff_tt_ad_app_id))
                .appName(application.resources?.getString(com.qq.e.R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .supportMultiProcess(true)
                .directDownloadNetworkType(*getDirectDownloadTypes())
                .useTextureView(true)
                .build()
    }

    private fun buildTtAdConfigBuilder(): com.bytedance.msdk.api.TTAdConfig.Builder {
        return com.bytedance.msdk.api.TTAdConfig.Builder()
                .appId(application.getString(cn.jiguang.sdk.R.string.diff_tt_ad_app_id))
                .appName(application.resources?.getString(com.qq.e.R.string.app_name))
                .openAdnTest(false)
                .isPanglePaid(false)
                .openDebugLog(false)
                .usePangleTextureView(true)
                .setPangleTitleBarTheme(1)
                .allowPangleShowNotify(true)
                .allowPangleShowPageWhenScreenLock(true)
                .setPangleDirectDownloadNetworkType(*getPangleDownloadTypes())
                .needPangleClearTaskReset()
    }

    /**
     * Shared by the main and server processes and called before ad SDK init. Crashes seen by the
     * statistics SDK go to CrashHandler.
     */
    protected fun initStatistics() {
        StatisticsManager.initBasicInfo(
            AppInfo.packageName, AppInfo.channel, arrayOf(
                    application.resources.getString(cn.jiguang.sdk.R.string.diff_statistics_host)
            ), null
        )
        StatisticsManager.enableApplicationStateStatistic(
            application, arrayOf<Class<out Any?>>(MainActivity::class.java), "", false)
        StatisticsManager.registerCrashReporter(CrashReportListener)
        StatisticsManager.getInstance(application).run {
            enableLog(false)
            setJobSchedulerEnable(true)
        }
        StatisticHelper.setEnabled(true)
        StatisticHelper.start()
    }

    /**
     * Used for processes other than main and server: only the monitor starts.
     */
    override fun onCreate() {
        AppMonitor.init(application)
    }

}
