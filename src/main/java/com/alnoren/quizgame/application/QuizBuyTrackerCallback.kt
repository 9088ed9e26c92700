package com.alnoren.quizgame.application

import android.content.Context
import com.cs.bd.buytracker.NoOpTrackerCallback
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.guard.GuardManager

internal class QuizBuyTrackerCallback(private val context: Context): NoOpTrackerCallback() {

    /**
     * Called when the buy tracker returns; userInfo is not read.
     */
    override fun onUserInfo(userInfo: UserInfo?) {
        val tracker = BuyTrackerHelper
        val isPaidUser = tracker.isPaidUser()
        // Internal users count as paid for both daemon switches.
        val isPaid = isPaidUser || AppUtils.isInternalUser(context)
        com.cs.bd.daemon.I.Il1().apply {
            ll1(isPaid, context)
            l1I(isPaid, context)
        }
        // Only non-internal paid users start the guard here, and only while debug is enabled.
        if (AppState.facade.isDebugEnabled() && !AppUtils.isInternalUser(context) && isPaidUser) {
            GuardManager.start(context, false)
        }
        val result = "买量返回：$isPaidUser, ${tracker.userLevel},是否可播放音乐：$isPaid"
    }

}
