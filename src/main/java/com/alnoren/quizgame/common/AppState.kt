/*
 * Process-wide holder for the Application and AppFacade, plus launch timing, the user-agreement
 * flag kept in SharedPrefs, and store-channel checks. init must run before facade, application or
 * getContext are read.
 */
package com.alnoren.quizgame.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.common.ChannelUtils
import com.alnoren.quizgame.launch.LaunchInfo

@SuppressLint("StaticFieldLeak")
object AppState {

    lateinit var facade: AppFacade
        private set

    lateinit var application: Application
        private set

    private var startNanoTime: Long = 0

    /**
     * Both fields are lateinit, so reading either before this call throws
     * UninitializedPropertyAccessException.
     */
    fun init(application: Application, facade: AppFacade) {
        this.application = application
        this.facade = facade
    }

    /**
     * Measures from the last markStartTime and rounds to the nearest second. For example, 2.6e9 ns
     * gives 2.6 + 0.5 = 3.1, which truncates to 3, while 2.4e9 ns gives 2.
     */
    fun getElapsedSeconds(): Long {
        val elapsedNano = System.nanoTime() - startNanoTime
        return (elapsedNano / 1000_000_000f + 0.5f).toLong()
    }

    fun markStartTime() {
        startNanoTime = System.nanoTime()
    }

    fun getContext(): Context {
        return application.applicationContext
    }

    /**
     * Reads false when the key has never been written.
     */
    fun isUserAgreementAccepted(): Boolean {
        return SharedPrefs.getInstance().get<Boolean>("key_agree_user_agreement", false)
    }

    fun setUserAgreementAccepted(value: Boolean) {
        val prefs = SharedPrefs.getInstance()
        prefs.put("key_agree_user_agreement", value)
        prefs.apply()
    }

    /**
     * Only these three store channel names count. Any other value, including an unknown one, gives
     * false.
     */
    fun isStoreChannel(context: Context): Boolean {
        return when (ChannelUtils.getStoreChannel(context)) {
            "xiaomi", "yingyongbao", "huawei" -> true
            else -> false
        }
    }

    fun getAdSwitch(): AdSwitch = AdSwitch

    /** 1 for the launch that installed the app, 2 for any later one. */
    fun getLaunchType(): Int = if (LaunchInfo.isNewInstall()) 1 else 2
}
