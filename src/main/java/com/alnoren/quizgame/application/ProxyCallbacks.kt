package com.alnoren.quizgame.application

import android.content.Context
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.ChannelUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.ChannelConfigBean
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.popup.priority.DialogPriority
import kotlin.reflect.KClass

internal class ProxyCallbacks(
        private val context: Context
): AppFacade {

    override fun isLoggedIn(): Boolean {
        return false
    }

    /**
     * Looks up UserViewModel through the shared provider on every call.
     */
    override fun getAppId(): String {
        return AppViewModelProvider.getInstance()[UserViewModel::class.java].getAppId()
    }

    /**
     * Returns false only for non-internal users whose audit result is true or, with no audit
     * result yet, whose store config is enabled. Every other case returns true.
     */
    override fun isDebugEnabled(): Boolean {
        val auditResult = BuyTrackerHelper.auditResult
        if (!AppUtils.isInternalUser(context)) {
            if (auditResult != null) {
                if (auditResult) {
                    return false
                }
            } else {
                // The cast throws if config 931 is not a ChannelConfigBean.
                val channelConfig = ConfigManager.getInstance().getConfigBean(931, false) as ChannelConfigBean
                if (channelConfig.getStoreConfig(ChannelUtils.getStoreChannel(context) ?: "").isEnabled()) {
                    return false
                }
            }
        }
        return true
    }

    override fun getProcessName(): String {
        return AppViewModelProvider.getInstance()[UserViewModel::class.java].getProcessName()
    }

    override fun getDialogPriorities(): Array<KClass<out BaseDialog<*>>> {
        return DialogPriority.getDialogClasses()
    }

}
