package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import android.os.SystemClock
import com.alnoren.quizgame.common.AppInfo
import com.alnoren.quizgame.common.AppLifecycle
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.crash.CrashHandler
import com.tencent.bugly.crashreport.CrashReport

/**
 * Real Application class; it picks one delegate per process and forwards lifecycle calls to it.
 */
class ApplicationProxy: Application(), AppLifecycle {

    companion object {
        private const val MAX_TRY_COUNT = 2
    }

    private var delegate: AppLifecycle? = null

    /**
     * Reports enabled while no delegate exists yet.
     */
    override fun isEnabled(): Boolean {
        return delegate?.isEnabled() ?: true
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before the delegate is built, whose constructor already calls GuardManager.init.
        AppState.init(this, ProxyCallbacks(base))
        initDelegate(base)
    }

    fun initQuizApplication() {
        (delegate as? QuizApplication)?.initSdks()
    }

    /**
     * Tries up to three times with 500 ms sleeps between tries, so it blocks for at most about 1
     * s.
     */
    private fun initDelegate(base: Context) {
        var processName: String? = null
        var tryCount = 0
        while (processName == null) {
            processName = AppUtils.getProcessName(base)
            if (processName != null) break
            tryCount += 1
            if (tryCount > MAX_TRY_COUNT) break
            SystemClock.sleep(500)
        }
        delegate = when {
            // An unknown (null) process name falls back to the main-process delegate.
            processName == AppInfo.packageName || processName == null -> {
                QuizApplication(base, this, processName)
            }
            processName == "com.ls.lslib.server" -> {
                ServerApplication(base, this, processName)
            }
            else -> {
                BaseQuizApplication(base, this, processName)
            }
        }
    }

    /**
     * 初始化 BuglySDK
     */
    private fun initCrashReport() {
        CrashHandler.init()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setAppChannel(applicationContext, "huawei")
    }

    override fun onCreate() {
        super.onCreate()
        // Crash reporting starts before the delegate's onCreate, so errors there are reported too.
        initCrashReport()
        delegate?.onCreate()
    }

}
