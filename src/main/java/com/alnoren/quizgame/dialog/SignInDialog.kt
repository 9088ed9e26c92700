/*
 * A full-screen daily sign-in dialog that shows today's coin reward and lets the user sign in
 * either by watching a reward ad (full coins) or without one (one sixth of the coins). The video
 * checkbox switches between the two modes, and the merge button starts the chosen path. The ad
 * path submits the sign-in when the ad closes. The envelope callback fires once both the server
 * success and a 500 ms post-close delay have happened, whichever comes last. Sign-in info from the
 * global view model re-renders the views, and the SignInViewModel's result events drive the
 * loading view, the envelope and the statistics.
 */
package com.alnoren.quizgame.dialog

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.lifecycle.Observer
import com.cs.bd.ad.manager.extend.AdBean
import com.alnoren.quizgame.ad.helper.AdRewardHelper
import com.alnoren.quizgame.aderror.AdErrorHandler
import com.alnoren.quizgame.common.error.ErrorMessage
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.ext.highlightSpan
import com.alnoren.quizgame.thread.MainThreadHelper
import com.alnoren.quizgame.toast.showToast
import com.alnoren.quizgame.ext.startBreathAnimation
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.reward.RewardTipsManager
import com.alnoren.quizgame.statistic.SignInStatistic
import com.alnoren.quizgame.user.UserManager
import com.xtwxgr.dragonwifiassistant.R
import kotlinx.android.synthetic.main.sign_in_dialog.*

class SignInDialog(
    activity: Activity, serverUserId: String, tag: String, signInType: Int,
    signInInfoData: SignInInfoResponseBean.SignInInfoData, openEnvelopeCallback: (Int) -> Unit,
    playScaleAnimCallback: () -> Unit
) : BaseDialog<SignInDialog>(activity, tag) {

    // Sign-in type 3 earns 20 for the reward ad; every other type earns 8.
    private val adRewardAmount = if (signInType == 3) 20 else 8

    private val userId = serverUserId
    private val signInType = signInType
    private var signInInfo = signInInfoData
    private val openEnvelopeCallback = openEnvelopeCallback
    private val playScaleAnimCallback = playScaleAnimCallback

    // -1 until submitSignIn runs; after that, 0 means the no-ad sign-in and 1 means the ad
    // sign-in.
    private var selectedMode = -1
    // True while the video checkbox is checked, which means the full-coin ad path; it starts true.
    private var normalMode = true

    // Coins requested by the last submitSignIn and handed to the envelope callback.
    private var currentCoin = 0
    // Coin value of today's config, set by refreshSignInViews.
    private var baseCoin = 0

    private var videoSignInEnabled = false

    // Built on the first ad request and registered as an observer of this dialog's lifecycle, with
    // the dialog's ad callback attached.
    private val adRewardHelper: AdRewardHelper by lazy {
        AdRewardHelper(this.adRewardAmount).apply {
            setAdCallback(createAdCallback())
            this@SignInDialog.lifecycle.addObserver(this)
        }
    }

    // Set when the server reports sign-in success.
    private var adRewarded = false
    // Set 500 ms after the ad closes; together with adRewarded it decides when the envelope opens.
    private var adFinished = false

    private val globalPropertyViewModel by lazy(GlobalPropertyLoader())
    private val signInViewModel by lazy(SignInViewModelLoader())

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.sign_in_dialog)
    }

    override fun isFullScreen() = true

    // Plays the caller's scale animation and then really dismisses; dismissDialog is the route
    // that skips the animation.
    override fun dismiss() {
        playScaleAnimCallback.invoke()
        dismissDialog()
    }

    private fun callOpenEnvelope() {
        openEnvelopeCallback.invoke(currentCoin)
    }

    private fun dismissDialog() {
        super.dismiss()
    }

    override fun displayNow() {
        super.displayNow()
        SignInStatistic.uploadShow(computeSignInCode(), UserManager.getUserState())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        SignInStatistic.uploadClose(computeSignInCode(), signInInfo.totalSignInDays.toString())
    }

    // Clearing dimAmount stops the dialog from darkening the screen behind it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val attr = window?.attributes
        attr?.dimAmount = 0f
        window?.attributes = attr

        val sharedPrefs = SharedPrefs.getInstance()
        // The previous open time is read before the current time is stored over it.
        val lastOpenTime = sharedPrefs.get("key_last_open_sign_in_time", -1L)
        sharedPrefs.put("key_last_open_sign_in_time", System.currentTimeMillis())
        sharedPrefs.apply()

        // A fresh sign-in info replaces the constructor data and re-renders the views; null values
        // are ignored.
        globalPropertyViewModel.getSignInInfo().observe(this,
            Observer<SignInInfoResponseBean.SignInInfoData> {
                it?.apply {
                    signInInfo = it
                    refreshSignInViews()
                }
            })

        signInViewModel.signInResult.observe(this, Observer {
            // Each result event is handled only once, so a re-delivered event does not open the
            // envelope twice.
            it.getContentIfNotHandled()?.let { result ->
                when (result) {
                    is RequestState.Success -> {
                        loading_view.visibility = View.GONE

                        adRewarded = true

                        // The no-ad path opens the envelope at once. The ad path waits for
                        // adFinished: if success arrives 200 ms after the ad closes, the delayed
                        // block opens it at 500 ms; if success arrives at 800 ms, this branch
                        // opens it.
                        if (selectedMode == 0) {
                            callOpenEnvelope()
                        } else {
                            if (adFinished) callOpenEnvelope()
                        }

                        // Statistics label the ad sign-in "1" and the no-ad sign-in (or no
                        // selection) "2".
                        val selectedType = if (selectedMode == 1) "1" else "2"
                        SignInStatistic.uploadSignInSuccess(computeSignInCode(), selectedType,
                            signInInfo.totalSignInDays.toString())
                    }
                    is RequestState.Loading -> {
                        loading_view.visibility = View.VISIBLE
                    }
                    is RequestState.Error -> {
                        loading_view.visibility = View.GONE

                        val errorResult = ErrorMessage.from(result.errorCode)
                        showToast(errorResult.getContent())
                    }
                }
            }
        })

        iv_close.setOnClickListener {
            // Taps are ignored while the root view's animation is running, here and in the other
            // click handlers.
            if (hasRootAnimationStarted()) {
                return@setOnClickListener
            }

            dismiss()
            SignInStatistic.uploadClose(computeSignInCode(), signInInfo.totalSignInDays.toString())
        }

        refreshSignInViews()

        btn_checked_video.setOnClickListener {
            if (hasRootAnimationStarted()) {
                return@setOnClickListener
            }

            // Toggles the mode. Leaving normal mode animates the coin text from baseCoin down to
            // baseCoin / 6 (for example 60 to 10) and unchecks the box; the other branch animates
            // back up. normalMode then follows the checkbox.
            if (normalMode) {
                animateCoinText(tv_merge_sign_in_gold, baseCoin, baseCoin / 6)
                sign_in_week_view.setData(signInInfo, false)
                btn_checked_video.isChecked = false
            } else {
                animateCoinText(tv_merge_sign_in_gold, baseCoin / 6, baseCoin)
                sign_in_week_view.setData(signInInfo, true)
                btn_checked_video.isChecked = true
            }
            normalMode = btn_checked_video.isChecked

            SignInStatistic.uploadVideoCheck(computeSignInCode(), if (normalMode) "" else "")
        }
        cl_merge_sign_in.setOnClickListener {
            if (hasRootAnimationStarted()) {
                return@setOnClickListener
            }

            // In normal mode a reward ad is shown and the sign-in is submitted when it closes;
            // otherwise the sign-in is submitted right away without an ad.
            if (normalMode) {
                showLoadingAndRequestAd()
            } else {
                selectNormalSignIn()
            }

            SignInStatistic.uploadSignInClick(computeSignInCode())
        }
    }

    // Records the mode even when today is already signed; the request is sent only when hadSigned
    // is 0. The coins use integer division, so a base of 50 becomes 8 in mode 0. The sign-in type
    // is mapped to the string code the request expects, with -1 for unknown types.
    private fun submitSignIn(mode: Int) {
        selectedMode = mode
        if (signInInfo.hadSigned == 0) {
            currentCoin = if (selectedMode == 0) baseCoin / 6 else baseCoin
            signInViewModel.requestSign(currentCoin, selectedMode, when (signInType) {
                1 -> "8"
                2 -> "7"
                3 -> "6"
                else -> "-1"
            })
        }
    }

    private fun animateCoinText(coinView: TextView, start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end)
        animator.duration = 500
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            // Reformats the coin string on every animation frame for 500 ms, linearly from start
            // to end.
            coinView.text = context.getString(R.string.sign_in_item_coin_str, it.animatedValue as Int)
        }
        animator.start()
    }

    private fun showLoadingAndRequestAd() {
        // The loading view stays visible until the ad loads or fails, and is hidden by the ad
        // callbacks.
        loading_view.visibility = View.VISIBLE
        adRewardHelper.showRewardAd(activity, this)
    }

    private fun selectNormalSignIn() {
        submitSignIn(0)
    }

    private fun createAdCallback(): AdRewardHelper.AdCallback {
        return object : AdRewardHelper.AdCallback() {

            /**
             * A load failure is passed to the shared ad error handler, and the loading view is
             * hidden so the dialog can be used again.
             */
            override fun onAdLoadFailed(type: Int) {
                super.onAdLoadFailed(type)

                AdErrorHandler.handleError(type)
                loading_view.visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                loading_view.visibility = View.GONE
            }

            override fun onAdShowed(adBean: AdBean) {
                super.onAdShowed(adBean)

                // While the ad plays, a tip shows the reward amount for this user; it is hidden
                // when the video finishes.
                RewardTipsManager.showTips(adRewardAmount, context.getString(R.string.watch_reward_ad_tips_sign_in), userId)
            }

            override fun onAdClosed() {
                super.onAdClosed()

                // The ad-path sign-in is submitted on close, not on video completion, so closing
                // the ad early still submits it.
                submitSignIn(1)

                MainThreadHelper.runDelayed(500L) {
                    adFinished = true
                    // The envelope opens only if the dialog is still showing and the server has
                    // already confirmed success.
                    if (isShowing && adRewarded) {
                        callOpenEnvelope()
                    }
                }
            }

            override fun onVideoPlayFinished() {
                super.onVideoPlayFinished()
                RewardTipsManager.hideTips()
            }
        }
    }

    private fun hasRootAnimationStarted(): Boolean {
        return root.animation != null && root.animation.hasStarted()
    }

    private fun refreshSignInViews() {
        val continuousSignInDays = signInInfo.totalSignInDays.toString()
        val recordStr = context.getString(R.string.sign_in_record, continuousSignInDays)
        // The sign-in day count is highlighted inside the record text.
        tv_des.text = recordStr.highlightSpan(continuousSignInDays, Color.parseColor(""), 1, flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Before today's sign-in, either separate video and normal buttons or the single merge
        // button with its checkbox are shown, depending on videoSignInEnabled; after sign-in only
        // the already-signed button remains.
        if (signInInfo.hadSigned == 0) {
            if (videoSignInEnabled) {
                startBreathAnimation(cl_video_sign_in)
                cl_video_sign_in.visibility = View.VISIBLE
                cl_normal_sign_in.visibility = View.VISIBLE
                cl_merge_sign_in.visibility = View.GONE
                btn_checked_video.visibility = View.GONE
            } else {
                cl_video_sign_in.visibility = View.GONE
                cl_normal_sign_in.visibility = View.GONE
                cl_merge_sign_in.visibility = View.VISIBLE
                btn_checked_video.visibility = View.VISIBLE
            }

            btn_already_sign_in.visibility = View.GONE
            val signInDay = signInInfo.nextWeekSignInDay
            var signInToday: SignInInfoResponseBean.SignInInfoData.SignInConfig? = null
            // Today's reward is the config whose dayOrder equals nextWeekSignInDay; if none
            // matches, checkNotNull throws an IllegalStateException.
            for (theDay in signInInfo.signInConfigs) {
                if (signInDay == theDay.dayOrder) {
                    signInToday = theDay
                    break
                }
            }
            checkNotNull(signInToday) { "签到数据异常" }
            baseCoin = signInToday.coin
            // The displayed amount follows the current mode, so a refresh keeps the full or
            // one-sixth value the user chose.
            tv_merge_sign_in_gold.text = if (normalMode) activity.getString(R.string.add_symbol, baseCoin)
            else activity.getString(R.string.add_symbol, baseCoin / 6)
        } else {
            cl_merge_sign_in.visibility = View.GONE
            btn_checked_video.visibility = View.GONE
            btn_already_sign_in.visibility = View.VISIBLE
        }

        sign_in_week_view.setData(signInInfo)
    }

    // Maps sign-in types 1 to 3 to their statistic code; any other type reports -1.
    private fun computeSignInCode() = when (signInType) {
        1 -> "1"
        2 -> "2"
        3 -> "3"
        else -> "-1"
    }
}
