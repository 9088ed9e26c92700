package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import com.alnoren.quizgame.AppComponents
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ScheduleTaskManager
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.module.DefaultModule
import com.alnoren.quizgame.common.module.ModuleManager
import com.alnoren.quizgame.common.monitor.AppMonitor
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.statistic.StatisticHelper
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.common.tracking.RetentionTracker
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.ContextUtils
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.function.autolaunch.AutoLaunchHelper
import com.alnoren.quizgame.function.quiz.QuizPropertyViewModel
import com.alnoren.quizgame.function.update.UpdateManager
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.WifiHelper
import com.alnoren.quizgame.guard.GuardManager
import com.alnoren.quizgame.launch.LaunchInfo
import com.alnoren.quizgame.startup.AppInitializer
import com.alnoren.quizgame.utils.PurchaseUtils
import com.alnoren.quizgame.view.CoinAnimationLayer
import sdk.user.core.data.info.UserInfoManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [BaseQuizApplication]的扩展类，用于初始化多个SDK。
 */
class QuizApplication(context: Context, application: Application, processName: String?):
        BaseQuizApplication(context, application, processName) {

    /**
     * Makes initSdks run its body once; later calls return early.
     */
    private val initialized = AtomicBoolean(false)

    private fun registerBuyTrackerCallback(context: Context) {
        BuyTrackerHelper.addBuyCallback(QuizBuyTrackerCallback(context))
    }

    /**
     * Main-process SDK setup. onCreate calls it when the agreement is already accepted; otherwise
     * it is reached through ApplicationProxy.initQuizApplication.
     */
    fun initSdks() {
        if (initialized.get()) {
            return
        }
        initialized.set(true)

        // Statistics start first. BuyTrackerHelper is initialised before any buy callback is added
        // and before initAdSdks, which adds its own callback.
        initStatistics()
        LaunchInfo.init()
        AppMonitor.init(application)
        UserInfoManager.init(application.applicationContext)
        val abTestCid = application.getString(cn.jiguang.sdk.R.string.diff_config_ab_test_cid).toInt()
        BuyTrackerHelper.init(
                application,
                abTestCid,
                application.getString(com.xtwxgr.dragonwifiassistant.R.string.cfg_commerce_ad_request_product_key),
                application.getString(com.xtwxgr.dragonwifiassistant.R.string.cfg_commerce_ad_request_access_key)
        )
        val buyContext = application.applicationContext
        // Added before initAdSdks, so this callback precedes the ad-config one.
        registerBuyTrackerCallback(buyContext)
        initAdSdks()
        // Only internal users start the guard here; paid users may start it later from
        // QuizBuyTrackerCallback.
        if (AppUtils.isInternalUser(application)) {
            GuardManager.start(application, true)
        }
        SplashDialog.init(application)

        ScheduleTaskManager.getInstance().start()

        //初始化VM
        AppViewModelProvider.getInstance()[UserViewModel::class.java]
        // Fetching from the provider creates these view models now rather than on first use.
        AppViewModelProvider.getInstance()[QuizPropertyViewModel::class.java]

        PurchaseUtils.getInstance().init(application.applicationContext)

        AppInitializer.init(application)

        UpdateManager.init()

        ModuleManager.init(application, DefaultModule())
        // Both calls use the first-launch time recorded by LaunchInfo.init above.
        RetentionTracker.scheduleNextDayRetain(application.applicationContext, LaunchInfo.getFirstLaunchTime())
        RetentionTracker.registerOpenRetain(application, LaunchInfo.getFirstLaunchTime())

        CoinAnimationLayer.init()
        WifiHelper.init(application)
        AppComponents.init(application.applicationContext)
        AutoLaunchHelper.init()
    }

    /**
     * Setup that runs even before the agreement is accepted: context, prefs, status bar, statistic
     * protocol and activity tracking.
     */
    override fun onCreate() {
        ContextUtils.init(application)
        PrefManager.getInstance().load()
        StatusBarUtil.init(application)
        val protocol = application.getResources().getInteger(cn.jiguang.sdk.R.integer.diff_config_function_statistic_protocol)
        // Protocol 103 takes the 103 function id; any other value takes the 104 id.
        val funId = if (protocol == 103) {
            application.getResources().getInteger(cn.jiguang.sdk.R.integer.diff_config_statistic_103_fun_id)
        } else {
            application.getResources().getInteger(cn.jiguang.sdk.R.integer.diff_config_statistic_104_fun_id)
        }
        StatisticHelper.init(protocol, funId)
        application.registerActivityLifecycleCallbacks(ActivityStack)
        com.ls.lslib.LsInfoFlowSdk.init(application)

        if (AppState.isUserAgreementAccepted()) {
            initSdks()
        }
    }

    /**
     * Overrides the interface; this delegate is always enabled.
     */
    override fun isEnabled(): Boolean {
        return true
    }

}
