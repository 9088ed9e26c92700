package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.cs.bd.ad.manager.extend.AdBean
import com.alnoren.quizgame.common.statistic.StatisticHelper
import com.alnoren.quizgame.ad.helper.AdRewardHelper
import com.alnoren.quizgame.common.ChannelUtils
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.error.ErrorMessage
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.databinding.NewUserSignInRedPackageDialogBinding
import com.alnoren.quizgame.toast.showToast
import com.alnoren.quizgame.aderror.AdErrorHandler
import com.xtwxgr.dragonwifiassistant.R

/**
 * 新用户签到红包弹窗，看完激励视频后领取奖励
 */
class NewUserSignRedPackageDialog(
    activity: Activity,
    tag: String,
    serverUserId: String,
    private val signType: Int,
    private val resultCallback: (() -> Unit)?
) : BaseDialog<NewUserSignRedPackageDialog>(activity, tag) {

    /**
     * Ad position 6 is passed to the reward ad helper on its first request.
     */
    private val adPositionId = 6

    /**
     * Stops a second showAd call while one is pending. It is cleared when the ad shows, jumps or
     * fails.
     */
    private var adLoading = false

    /**
     * Created only when an ad is first requested. Registering it as a lifecycle observer ties the
     * helper to this dialog's lifecycle.
     */
    private val adHelperLazy = lazy {
        AdRewardHelper(adPositionId).apply {
            setAdCallback(createAdListener())
            this@NewUserSignRedPackageDialog.lifecycle.addObserver(this)
        }
    }

    private val dismissDelayMillis = 2000L

    private val binding: NewUserSignInRedPackageDialogBinding =
        DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.new_user_sign_in_red_package_dialog,
            null, false
        )

    private val handler = Handler()

    private val autoDismissRunnable = Runnable {
        //倒计时结束后加载视频广告
        startAdLoading()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        binding.apply {
            clickHandler = ClickHandler()
            setContentView(root)
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Outside ad channels no ad is offered, so only the close button appears. On ad channels
        // the ad starts after 2000 ms unless the user taps sooner.
        if (!ChannelUtils.isAdChannel(context)) {
            showCloseButton()
        } else {
            handler.postDelayed(autoDismissRunnable, dismissDelayMillis)
        }

        // Only signType 1 waits for the sign result from the view model. Type 0 shows its result
        // dialog directly in rewardSign.
        if (signType == 1) {
            observeSignResult()
            StatisticHelper.uploadSignDialogShow("1")
        } else {
            StatisticHelper.uploadSignDialogShow("3")
        }
    }

    override fun onBackPressed() {
        //屏蔽返回按钮
    }

    private fun showCloseButton() {
        binding.imageViewRedPackageDlgClose.visibility = View.VISIBLE
        StatisticHelper.uploadCloseButtonShow("7")
    }

    private fun observeSignResult() {
        NewUserSignManager.viewModel.signInResult.observe(this,
            Observer { event ->
                when (signType) {
                    1 -> {
                        when (val data = event.getContentIfNotHandled()) {
                            is RequestState.Success -> {
                                //领取成功，关闭当前弹窗，显示领取结果弹窗
                                dismiss()
                                NewUserSignManager.showSignResultDialog(
                                    activity,
                                    tag,
                                    1,
                                    NewUserSignManager.getCoinAmount(1),
                                    resultCallback
                                )
                                StatisticHelper.uploadSignRewardObtained(1)
                            }
                            is RequestState.Error -> {
                                showToast(ErrorMessage.from(data.errorCode).getContent())
                                //请求失败后显示关闭按钮
                                showCloseButton()
                            }
                        }
                    }
                }
            }
        )
    }

    private fun startAdLoading() {
        adLoading = true
        binding.loadingViewRoot.loadingView.visibility = View.VISIBLE
        getAdHelper().showRewardAd(activity, this)
    }

    inner class ClickHandler {

        fun onDelayedDismiss() {
            // A tap is ignored once loading has begun, so the tap and the countdown runnable never
            // both start an ad.
            if (!adLoading) {
                //取消倒计时，立即请求广告
                handler.removeCallbacks(autoDismissRunnable)
                startAdLoading()
            }
        }

        fun onConfirmClick() {
            dismissAndCallback()
            StatisticHelper.uploadCloseClick("7")
        }
    }

    /**
     * Runs after the reward ad closes. For type 1, a successful doExtraSign leaves this dialog
     * open until the sign result observer receives Success. On failure of either type, the dialog
     * closes and resultCallback runs here.
     */
    private fun rewardSign() {
        if (signType == 1) {
            val success = NewUserSignManager.doExtraSign()
            if (!success) {
                showToast(R.string.new_user_sign_reward_not_ready)
                dismissAndCallback()
            }
        } else if (signType == 0) {
            val success = NewUserSignManager.claimNormalDouble(context)
            if (!success) {
                showToast(R.string.new_user_sign_reward_not_ready)
                dismissAndCallback()
            } else {
                // resultCallback moves to the result dialog here as well, rather than being
                // invoked now.
                dismiss()
                NewUserSignManager.showSignResultDialog(
                    activity,
                    tag,
                    0,
                    NewUserSignManager.getCoinAmount(0),
                    resultCallback
                )
                StatisticHelper.uploadSignRewardObtained(3)
            }
        }
    }

    private fun createAdListener() = object : AdRewardHelper.AdCallback() {

        override fun onAdLoaded() {
            super.onAdLoaded()
            adLoading = false
            binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
        }

        override fun onAdLoadFailed(reason: Int) {
            super.onAdLoadFailed(reason)
            adLoading = false
            binding.loadingViewRoot.loadingView.visibility = View.INVISIBLE
            //加载广告失败
            if (this@NewUserSignRedPackageDialog.isShowing) {
                AdErrorHandler.handleError(reason)
            }
            //加载广告失败后显示关闭按钮
            showCloseButton()
        }

        override fun onAdShowed(adBean: AdBean) {
            super.onAdShowed(adBean)
            adLoading = false
        }

        override fun onAdClosed() {
            super.onAdClosed()
            rewardSign()
        }
    }

    private fun dismissAndCallback() {
        dismiss()
        resultCallback?.invoke()
    }

    private fun getAdHelper(): AdRewardHelper {
        return adHelperLazy.value
    }

    override fun dismiss() {
        // Removing the pending runnable keeps an ad from starting after the dialog has gone.
        handler.removeCallbacks(autoDismissRunnable)
        super.dismiss()
    }
}
