/*
 * Wraps the BuyTracker SDK. init configures and starts it, then registers a callback that caches
 * the latest audit and user info the SDK pushes. The getters read those caches, fetch user info
 * from the SDK on first use after init, and fall back to fixed defaults when nothing is available.
 */
package com.alnoren.quizgame.common.tracking

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils

import com.cs.bd.buytracker.BuyTracker
import com.cs.bd.buytracker.InitParam
import com.cs.bd.buytracker.Statistic19Uploader
import com.cs.bd.buytracker.TrackerCallback
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.alnoren.quizgame.common.AppInfo

object BuyTrackerHelper {
    private lateinit var context: Application
    private var userInfo: UserInfo? = null
    private var auditInfo: AuditInfo? = null
    private var initialized: Boolean = false

    @JvmStatic
    fun init(application: Application, productId: Int, productKey: String, accessKey: String) {
        context = application
        val serverInfo = InitParam.ServerInfo(productKey, accessKey)
        val builder = InitParam.InitParamBuilder(
            productId,
            AppInfo.packageName,
            NoopBuyCallback.instance
        )
        builder.setChannel(AppInfo.channel.toInt())
        builder.setDebug(false)
        builder.setServerInfo(serverInfo)
        val param = builder.build()
        BuyTracker.INSTANCE.init(context, param)
        initialized = true
        BuyTracker.INSTANCE.addCallback(object : TrackerCallback {
            override fun onAuditInfo(info: AuditInfo?) {
                auditInfo = info
            }

            override fun onUserInfo(info: UserInfo?) {
                userInfo = info
            }
        })

        initStatistics()
    }

    fun getBuyChannel(): String {
        // Null info, a null channel and an empty channel all give unknown_buychannel.
        val buyChannel = getUserInfo()?.channel ?: "unknown_buychannel"
        return if (!TextUtils.isEmpty(buyChannel)) buyChannel else "unknown_buychannel"
    }

    fun refresh() {
        // Before init this does nothing.
        if (initialized) {
            BuyTracker.INSTANCE.activateUser()
        }
    }

    fun isPaidUser(): Boolean {
        return getUserInfo()?.isBuyUser ?: false
    }

    val auditResult: Boolean?
        get() = if (initialized) {
            auditInfo?.isAudit
        } else {
            null
        }

    val accountId: String?
        get() = getUserInfo()?.accountId

    fun removeBuyCallback(buyCallback: TrackerCallback) {
        BuyTracker.INSTANCE.removeCallback(buyCallback)
    }

    fun addBuyCallback(buyCallback: TrackerCallback) {
        BuyTracker.INSTANCE.addCallback(buyCallback)
    }

    fun getUserInfo(): UserInfo? {
        // The SDK is asked directly only after init and only while nothing is cached; later
        // onUserInfo callbacks overwrite the cache, even with null.
        if(initialized) {
            if (userInfo == null) {
                userInfo = BuyTracker.INSTANCE.userInfo
            }
        }
        return userInfo
    }

    /**
     * Empty string when there is no user info or no aid; userLevel below falls back to -1 the same
     * way.
     */
    val userKey: String
        get() = getUserInfo()?.aid ?: ""

    val userLevel: Int
        get() = getUserInfo()?.userFrom?:-1

    @SuppressLint("SimpleDateFormat")
    private fun initStatistics() {
    }

    /**
     * Passed to the SDK builder as its Statistic19Uploader; upload does nothing and the one
     * instance is reused.
     */
    internal class NoopBuyCallback private constructor() : Statistic19Uploader {
        override fun upload() {}

        companion object {
            val instance = NoopBuyCallback()
        }
    }

}
