/*
 * Shows the full-screen result after the new-user envelope is claimed: the reward converted to
 * cash, the user's current balance, the app icon and a native ad. Everything is filled in onCreate
 * from shared view models. The layout reaches DismissClickHandler through data binding, and its
 * close action is the way out, since cancelling is disabled.
 */
package com.alnoren.quizgame.function.newuser.envelope

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.databinding.DataBindingUtil

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.ImageLoader
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.databinding.NewUserEnvelopeResultDialogBinding
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.statistic.NewUserStatistic
import com.ex.utils.DeviceInfo
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.xtwxgr.dragonwifiassistant.R

class NewUserEnvelopeResultDialog(
    activity: Activity,
    tag: String,
    serverUserId: String,
    private val rewardAmount: Int
) : BaseDialog<NewUserEnvelopeResultDialog>(activity, tag) {

  private val dataBinding: NewUserEnvelopeResultDialogBinding

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setCanceledOnTouchOutside(false)
    setCancelable(false)
    dataBinding =
        DataBindingUtil.inflate(layoutInflater, R.layout.new_user_envelope_result_dialog, null, false)
    dataBinding.handler = DismissClickHandler()
    setContentView(dataBinding.root)
  }

  override fun isFullScreen(): Boolean = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val withdrawViewModel = AppViewModelProvider.getInstance()[WithdrawViewModel::class.java]
    dataBinding.tvClaimCashCount.text = withdrawViewModel.coinToCash(rewardAmount)
    val userViewModel = AppViewModelProvider.getInstance()[UserViewModel::class.java]
    // The balance text stays as the layout sets it when the user data or its coin info has not
    // been loaded yet.
    userViewModel.getUserData().value?.coinInfoData?.value?.let {
      dataBinding.tvClaimCashBalance.text = context.getString(R.string.cash_packet_count, withdrawViewModel.coinToCash(it.existingCoin))
    }
    ImageLoader.with(context).load(R.mipmap.app_icon).into(dataBinding.ivAppIcon)
    // Ad width is the screen width less 52 dp; for example, 1080 px at density 3 gives 1080 - 156
    // = 924 px.
    val expectAdWidth: Int = StatusBarUtil.getScreenWidth() - DeviceInfo.dpToPxInt(52)
    // The ad container is made visible only from the load callback, so it stays as the layout sets
    // it if no ad arrives.
    NativeAdHelper(5, expectAdWidth).loadAd(activity, dataBinding.layoutClaimAd, this) {
      dataBinding.layoutClaimAd.visibility = View.VISIBLE
    }
    NewUserStatistic.uploadShow("3")
  }

  /**
   * Bound as the layout's handler in init; closing also records a close event with id "3",
   * matching the show event in onCreate.
   */
  inner class DismissClickHandler {
    fun onCloseClicked() {
      dismiss()
      NewUserStatistic.uploadClose("3")
    }
  }
}
