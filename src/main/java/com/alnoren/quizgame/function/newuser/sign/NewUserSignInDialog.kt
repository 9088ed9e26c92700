/*
 * Shows a full-screen, non-cancellable new-user sign-in dialog with seven day cells filled from
 * the server sign-in data, a normal and an extra reward button, and a native ad. Day binding, sign
 * requests and coin amounts all go through NewUserSignManager. bindSignDays, run in onCreate, must
 * pick a day config before either button can sign. A normal sign's result comes back through the
 * shared view model observer, which on success replaces this dialog with the reward dialog. Each
 * failure path instead reveals the close button.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.view.Window
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.error.ErrorMessage
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.ChannelUtils
import com.alnoren.quizgame.common.util.NetworkUtils
import com.ex.utils.TimeUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.NewUserSignInDialogBinding
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.reward.ExtraRewardManager
import com.alnoren.quizgame.statistic.NewUserStatistic
import com.alnoren.quizgame.toast.showToast
import com.alnoren.quizgame.track.event.EventTracker
import com.ex.utils.DeviceInfo
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.xtwxgr.dragonwifiassistant.R

/**
 * onSignCallback is passed on to the reward or red-package dialog, or invoked directly when the
 * user closes this dialog.
 */
class NewUserSignInDialog(
    activity: Activity,
    tag: String,
    private val serverUserId: String,
    private val signInData: SignInInfoResponseBean.SignInInfoData,
    /**
     *  回调给调用者
     */
    private val onSignCallback: (() -> Unit)?
) : BaseDialog<NewUserSignInDialog>(activity, tag) {
    private val binding = DataBindingUtil.inflate<NewUserSignInDialogBinding>(
        layoutInflater, R.layout.new_user_sign_in_dialog, null, false
    )

    init {
        // requestWindowFeature must run before setContentView, otherwise Android throws, so it
        // comes first in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        binding.clickHandler = ClickHandler()
        setContentView(binding.root)
    }

    private fun observeSignResult() {
        NewUserSignManager.viewModel.signInResult.observe(this) {
            // Only normal-sign results (type 0) are handled here; an extra sign sets the type to
            // 1, so its result is ignored by this dialog.
            if (NewUserSignManager.signType != 0)
                return@observe
            when (val result = it.getContentIfNotHandled()) {
                // A null from getContentIfNotHandled is skipped, so no dialog swap or toast
                // happens for it.
                null -> return@observe
                is RequestState.Success -> {
                    // 领取 成功
                    dismiss()
                    // The reward dialog takes its coin amount from the manager's current sign
                    // type, so after a normal sign it shows the day's coin divided by six.
                    NewUserSignManager.showSignRewardDialog(activity, tag, serverUserId, signInData, onSignCallback)
                    NewUserStatistic.uploadSignSuccess(2)
                }
                is RequestState.Error -> {
                    // 领取失败
                    showToast(ErrorMessage.from(result.errorCode).getContent())
                    // On error the dialog stays open and the close button becomes the way out.
                    showCloseButton()
                }
                else -> {}
            }
        }
    }

    private fun showCloseButton() {
        binding.imageViewSignClose.isVisible = true
        NewUserStatistic.uploadCloseShow("4")
    }

    private fun bindSignDays() {
        // bindSignDays returns false when no day gets selected, for example when hadSigned is 0,
        // weekSignDay is 7 and no config has dayOrder 8.
        if (!NewUserSignManager.bindSignDays(
                signInData, arrayOf(
                    binding.layoutSignItems.signDay1, binding.layoutSignItems.signDay2,
                    binding.layoutSignItems.signDay3, binding.layoutSignItems.signDay4,
                    binding.layoutSignItems.signDay5, binding.layoutSignItems.signDay6,
                    binding.layoutSignItems.signDay7
                )
            )
        ) {
            showToast(R.string.new_user_sign_receive_net_error)
            showCloseButton()
        }
    }

    override fun displayNow() {
        super.displayNow()
        NewUserStatistic.uploadDialogShow("1")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val firstInstallTime = DeviceInfo.getFirstInstallTime(context, context.packageName)
        val showEntranceToday =
            TimeUtils.isSameDay(firstInstallTime, System.currentTimeMillis())
        // The normal button is offered only on the day of first install; if the app was installed
        // yesterday, close shows at once and only the extra button remains.
        if (!showEntranceToday) {
            showCloseButton()
            binding.buttonSignNormalReward.isVisible = false
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            showCloseButton()
        }

        NewUserSignManager.startPulseAnimation(binding.buttonSignExtraReward)
        bindSignDays()
        observeSignResult()
        // The ad is screen width minus 52 dp wide, and its container becomes visible only when the
        // load callback fires.
        NativeAdHelper(7, StatusBarUtil.getScreenWidth() - DeviceInfo.dpToPxInt(52)).loadAd(
            activity, binding.containerSignAd, this@NewUserSignInDialog
        ) {
            binding.containerSignAd.isVisible = true
        }
    }

    /**
     * Back is swallowed, so with setCancelable(false) the dialog closes only via the close button,
     * a successful sign or the red-package dismissal.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun isFullScreen(): Boolean = true

    inner class ClickHandler {
        fun onNormalRewardClick() {
            // 普通签到
            if (!NewUserSignManager.doNormalSign()) {
                showToast(R.string.new_user_sign_receive_net_error)
                showCloseButton()
            }
            // The click statistic is uploaded whether or not the sign started.
            NewUserStatistic.uploadButtonClick("2", "1")
        }

        fun onExtraRewardClick() {
            // 额外领取某个金额的签到
            if ((ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean).isShowRedPackage()) {
                // The red-package dialog gets sign type 1 and, through its dismiss callback,
                // closes this dialog when it is dismissed.
                if (!NewUserSignManager.showRedPackageDialog(
                        activity,
                        tag,
                        serverUserId,
                        1,
                        { dismiss() },
                        onSignCallback
                    )
                ) {
                    showToast(R.string.new_user_sign_receive_net_error)
                    showCloseButton()
                }
            } else {
                // Without the red package option, ExtraRewardManager handles the extra reward and
                // this dialog stays open.
                ExtraRewardManager.showExtraReward()
            }
            NewUserStatistic.uploadButtonClick("1", "1")
        }

        fun onCloseClick() {
            // 关闭
            dismissAndCallback()
            NewUserStatistic.uploadCloseClick("4")
            EventTracker.uploadEvent("6")
        }
    }

    private fun dismissAndCallback() {
        // Dismissing before invoking means the caller's callback runs with this dialog already
        // closed.
        dismiss()
        onSignCallback?.invoke()
    }
}
