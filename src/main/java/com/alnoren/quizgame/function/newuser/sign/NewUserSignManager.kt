/*
 * Holds the sign-in selection state shared by the new-user sign dialogs, and starts their sign
 * requests and follow-up dialogs. bindSignDays chooses the day config to act on. doNormalSign or
 * doExtraSign then record the sign type and send the request through the shared SignInViewModel.
 * getCoinAmount derives coins from both values and dereferences selectedConfig with !!, so a day
 * must be selected first. The sign, claim and red-package methods guard this through isSignEnabled
 * and return false instead.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.util.NetworkUtils
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView
import com.alnoren.quizgame.function.signin.SignInViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.statistic.CoinStatistic
import com.xtwxgr.dragonwifiassistant.R

object NewUserSignManager {

    private val signInViewModel by lazy { AppViewModelProvider.getInstance().get(SignInViewModel::class.java) }

    /**
     * Stays -1 until a sign starts; the sign-in dialog compares it with 0 to tell a normal sign
     * from an extra one.
     */
    private var selectedSignType = -1
    private var selectedConfig: SignInInfoResponseBean.SignInInfoData.SignInConfig? = null

    val viewModel: SignInViewModel
        get() = signInViewModel

    val signType: Int
        get() = selectedSignType

    /**
     * Both checks are needed: without a selected config getCoinAmount would throw, and without
     * network the request cannot go out.
     */
    private fun isSignEnabled(): Boolean {
        return selectedConfig != null && NetworkUtils.isNetworkAvailable(AppState.getContext())
    }

    fun bindSignDays(
        data: SignInInfoResponseBean.SignInInfoData,
        signDayViews: Array<SignDayView>
    ): Boolean {
        val weekSignDay = data.weekSignInDay
        val hasSigned = data.hadSigned == 1
        // Expects at least seven configs and seven views, matched by index.
        for (i in 0 until 7) {
            val config = data.signInConfigs[i]
            val dayOrder = config.dayOrder
            // Example with weekSignDay 3: if hadSigned is 0, dayOrder 4 is selected with state 0,
            // dayOrders 1 to 3 get state 2, and later days get state 0. If hadSigned is 1,
            // dayOrder 3 is selected with state 1 instead.
            when {
                hasSigned && weekSignDay == dayOrder -> {
                    selectedConfig = config
                    signDayViews[i].setState(1, i, config.coin)
                }

                !hasSigned && dayOrder == weekSignDay + 1 -> {
                    selectedConfig = config
                    signDayViews[i].setState(0, i, config.coin)
                }

                dayOrder <= weekSignDay -> signDayViews[i].setState(2, i, data.signInConfigs[i].coin)
                else -> signDayViews[i].setState(0, i, data.signInConfigs[i].coin)
            }
        }
        return selectedConfig != null
    }

    /**
     * Scales the view to 105% and back every 640 ms, forever; the returned set is the only handle
     * for stopping it.
     */
    fun startPulseAnimation(view: View): AnimatorSet {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.05f, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
        }
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.05f, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
        }
        return AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            interpolator = LinearInterpolator()
            duration = 640
            start()
        }
    }

    fun doNormalSign(): Boolean {
        if (!isSignEnabled()) return false
        selectedSignType = 0
        // A normal sign requests a sixth of the day's coin.
        getCoinAmount(selectedSignType).let { coin ->
            signInViewModel.requestSign(coin, 0, "3")
        }
        return true
    }

    fun doExtraSign(): Boolean {
        if (!isSignEnabled()) return false
        selectedSignType = 1
        // An extra sign requests the day's full coin.
        signInViewModel.requestSign(getCoinAmount(selectedSignType), 1, "4")
        return true
    }

    fun showSignRewardDialog(
        activity: Activity,
        tag: String,
        serverUserId: String,
        signInInfoData: SignInInfoResponseBean.SignInInfoData,
        resultCallback: (() -> Unit)?
    ) {
        // The coin shown depends on selectedSignType, so this should follow doNormalSign or
        // doExtraSign; at -1 it shows the full coin.
        NewUserSignRewardDialog(
            activity,
            tag,
            serverUserId,
            getCoinAmount(selectedSignType),
            signInInfoData,
            resultCallback
        ).showDirect()
    }

    fun showSignResultDialog(activity: Activity, tag: String, signDay: Int, coin: Int, callback: (() -> Unit)?) {
        NewUserSignResultDialog(activity, tag, signDay, coin, callback).showDirect()
    }

    fun claimNormalDouble(context: Context): Boolean {
        if (!isSignEnabled()) return false
        // Always uses the normal-sign amount, a sixth of the day's coin, whatever selectedSignType
        // holds.
        val coin = getCoinAmount(0)
        AppViewModelProvider.getInstance().get(NetProfitViewModel::class.java)
            .showDoubleReward(coin, context.getString(R.string.new_user_sign_normal_double))
        CoinStatistic.uploadCoinReward(
            "5",
            coin.toString()
        )
        return true
    }

    fun showRedPackageDialog(
        activity: Activity,
        tag: String,
        serverUserId: String,
        signType: Int,
        dismissCallback: (() -> Unit)?,
        resultCallback: (() -> Unit)?
    ): Boolean {
        if (!isSignEnabled()) return false
        val redDialog = NewUserSignRedPackageDialog(activity, tag, serverUserId, signType, resultCallback)
        // Dismissing the red-package dialog runs dismissCallback, which the sign-in dialog uses to
        // close itself.
        redDialog.setOnDismissCallback(DismissCallbackWrapper(dismissCallback))
        redDialog.showDirect()
        return true
    }

    /**
     * Integer division: a coin of 600 gives 100 for type 0, and a coin of 5 gives 0. Any other
     * type gives the full coin. It throws if no config was selected.
     */
    fun getCoinAmount(signType: Int): Int = if (signType == 0) selectedConfig!!.coin / 6 else selectedConfig!!.coin

    /**
     * Adapts a no-argument callback to the (Dialog, Boolean) dismiss listener and ignores both
     * arguments.
     */
    private class DismissCallbackWrapper(private val callback: (() -> Unit)?) : (Dialog, Boolean) -> Unit {
        override fun invoke(p1: Dialog, p2: Boolean) {
            callback?.invoke()
        }
    }
}
