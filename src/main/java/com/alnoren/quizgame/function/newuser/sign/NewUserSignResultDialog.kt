/*
 * Shows the full-screen result of a sign reward. The title highlights the coin amount, a line
 * shows the user's current coin balance with its cash value from shared view models, and a native
 * ad loads into a frame. The close button, the confirm button and a direct dismiss all end in the
 * overridden dismiss. That method invokes resultCallback and reports a close event, so the caller
 * hears about every way out of the dialog.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.StatisticHelper
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.databinding.NewUserSignResultDialogBinding
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.report.core.event.EventReporter
import com.ex.utils.DeviceInfo
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.xtwxgr.dragonwifiassistant.R

/**
 * 签到结果弹窗
 */
class NewUserSignResultDialog(
    activity: Activity,
    tag: String,
    private val rewardType: Int,
    private val coinAmount: Int,
    private val resultCallback: (() -> Unit)?
) : BaseDialog<NewUserSignResultDialog>(activity, tag) {

    private val binding: NewUserSignResultDialogBinding =
        DataBindingUtil.inflate(layoutInflater, R.layout.new_user_sign_result_dialog, null, false)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding.clickHandler = ClickHandler()
        setContentView(binding.root)
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The span covers the first match of the amount in the formatted title. For example, 50
        // gives "50", and start..end covers those two characters, which get the orange text style.
        val valueText = coinAmount.toString()
        val contentStr = context.getString(R.string.new_user_sign_claim_reward_title, valueText)
        val start = contentStr.indexOf(valueText)
        val end = start + valueText.length
        val contentSpan = SpannableStringBuilder(contentStr)
        contentSpan.setSpan(
            TextAppearanceSpan(context, R.style.text_style_orange),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.textViewRedPkgDlgContent.text = contentSpan

        // The balance is read once at creation and not observed. If the user data or coin info is
        // null, nothing is set and the text stays as the layout defines it.
        AppViewModelProvider.getInstance().get(UserViewModel::class.java).getUserData()
            .value?.coinInfoData?.value?.let { showCoinAmount(it.existingCoin) }

        // The ad width is the screen width minus 52 dp; on a 1080 px screen at density 3 that is
        // 1080 − 156 = 924 px.
        val adSize =
            StatusBarUtil.getScreenWidth() - DeviceInfo.dpToPxInt(52)
        // The frame is made visible only in the loaded callback, so a failed load leaves it as the
        // layout sets it.
        NativeAdHelper(7, adSize).loadAd(activity, binding.frameLayoutRedPkgDlgAd, this, {
            binding.frameLayoutRedPkgDlgAd.visibility = View.VISIBLE
        })
    }

    private fun showCoinAmount(existingCoin: Int?) {
        // With no known balance, both the coin and cash placeholders show "--".
        if (existingCoin == null) {
            binding.tvRedPkgDlgMyCoin.text =
                context.getString(R.string.new_user_sign_format_money, "--", "--")
        } else {
            val coinStr = existingCoin.toString()
            val moneyStr = AppViewModelProvider.getInstance()
                .get(WithdrawViewModel::class.java)
                .coinToCash(existingCoin)
            binding.tvRedPkgDlgMyCoin.text = context
                .getString(R.string.new_user_sign_format_money, coinStr, moneyStr)
        }
    }

    override fun displayNow() {
        super.displayNow()
        // A rewardType of 1 reports "1" and any other value reports "3".
        StatisticHelper.uploadSignResultShow(
            if (rewardType == 1) "1" else "3")
    }

    override fun dismiss() {
        // The callback and the close report run after the window is dismissed, on every dismiss
        // call.
        super.dismiss()
        resultCallback?.invoke()
        reportDelayQuizTurntableClose()
    }

    private fun reportDelayQuizTurntableClose() {
        EventReporter.reportClose("6")
    }

    inner class ClickHandler {

        fun onCloseClick() {
            dismiss()
        }

        fun onConfirmClick() {
            dismiss()
            // This statistic is uploaded after dismiss, so the callback has already run by then.
            StatisticHelper.uploadSignResultConfirm(
                if (rewardType == 1) "1" else "3")
        }
    }

}
