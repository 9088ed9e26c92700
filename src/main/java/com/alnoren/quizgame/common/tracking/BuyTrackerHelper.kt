package com.alnoren.quizgame.common.tracking

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils

import com.cs.bd.buytracker.BuyTracker
import com.cs.bd.buytracker.III_2
import com.cs.bd.buytracker.IIl_2
import com.cs.bd.buytracker.Il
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
        val serverInfo = III_2.II(productKey, accessKey)
        val builder = III_2.l(
            productId,
            AppInfo.getPackageName2(),
            NoopBuyCallback.instance
        )
        // The channel must parse as an Int, or this throws NumberFormatException.
        builder.l(AppInfo.getChannel().toInt())
        builder.Il(false)
        builder.I1(serverInfo)
        val param = builder.I()
        BuyTracker.Get.lI(context, param)
        // Set only after the tracker call above returns. If that call throws, the getters below
        // keep returning their fallbacks.
        initialized = true
        BuyTracker.Get.Il(object : Il {
            override fun I(info: AuditInfo?) {
                auditInfo = info
            }

            override fun l(info: UserInfo?) {
                userInfo = info
            }
        })

        initStatistics()
    }

    fun getBuyChannel(): String {
        // Both a missing value and an empty string fall back to "unknown_buychannel".
        val buyChannel = getUserInfo()?.I1() ?: "unknown_buychannel"
        return if (!TextUtils.isEmpty(buyChannel)) buyChannel else "unknown_buychannel"
    }

    fun refresh() {
        // Does nothing before init.
        if (initialized) {
            BuyTracker.Get.l1()
        }
    }

    fun isPaidUser(): Boolean {
        return getUserInfo()?.ll() ?: false
    }

    val auditResult: Boolean?
        get() = if (initialized) {
            auditInfo?.l()
        } else {
            null
        }

    val accountId: String?
        get() = getUserInfo()?.I()

    fun removeBuyCallback(buyCallback: Il) {
        BuyTracker.Get.I(buyCallback)
    }

    fun addBuyCallback(buyCallback: Il) {
        BuyTracker.Get.Il(buyCallback)
    }

    /**
     * Before init this returns only what the callback has stored. After init it fetches once and
     * caches any non-null result.
     */
    fun getUserInfo(): UserInfo? {
        if(initialized) {
            if (userInfo == null) {
                userInfo = BuyTracker.Get.ll()
            }
        }
        return userInfo
    }

    val userKey: String
        get() = getUserInfo()?.Il() ?: ""

    /**
     * Gives -1 when no user info is available.
     */
    val userLevel: Int
        get() = getUserInfo()?.lI()?:-1

    @SuppressLint("SimpleDateFormat")
    private fun initStatistics() {
    }

    internal class NoopBuyCallback private constructor() : IIl_2 {
        override fun I() {}

        companion object {
            val instance = NoopBuyCallback()
        }
    }

}
