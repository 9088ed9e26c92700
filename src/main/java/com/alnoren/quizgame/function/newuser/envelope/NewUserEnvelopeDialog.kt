/*
 * Shows a full-screen new-user red envelope that pays rewardAmount only after a rewarded ad is
 * watched. Tapping the envelope shows the loading view and starts the ad. The ad callback hides
 * the loading view when the ad appears and posts reward notices. When the ad closes it calls
 * claimReward, which reports participation to the server and, on success, credits the coins and
 * hands off to a withdraw or bonus dialog before dismissing. Every path through
 * participateActivity first marks the new user as participated. Back presses and outside taps do
 * nothing, so the close button, shown after an ad or claim failure, is the way out inside the
 * dialog.
 */
package com.alnoren.quizgame.function.newuser.envelope

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible

import com.cs.bd.ad.manager.extend.AdBean
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.InterruptOpenAppReceiver
import com.alnoren.quizgame.ad.helper.AdRewardHelper
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.ext.startBreathAnimation
import com.alnoren.quizgame.toast.showToast
import com.alnoren.quizgame.function.splash.SplashLauncher
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.function.wifi.main.createBonusDialog
import com.alnoren.quizgame.function.wifi.main.getWithdrawDialog
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.notify.RewardNotifier
import com.alnoren.quizgame.statistic.NewUserStatistic
import com.alnoren.quizgame.statistic.RewardStatistic
import com.alnoren.quizgame.aderror.AdErrorHandler
import com.alnoren.quizgame.view.LoadingView
import com.xtwxgr.dragonwifiassistant.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.alnoren.quizgame.common.net.NetError

/** 新手提现红包弹窗 */
class NewUserEnvelopeDialog(
    activity: Activity,
    private val serverUserId: String,
    tag: String,
    private val rewardAmount: Int
) : BaseDialog<NewUserEnvelopeDialog>(activity, tag) {

  /**
   * Ad scene id shared by the reward helper and every RewardNotifier call, so the ad and its
   * notices use the same scene.
   */
  private val adScene = 3

  private val netProfitViewModel: NetProfitViewModel by
      lazy { AppViewModelProvider.getInstance()[NetProfitViewModel::class.java] }

  /**
   * Read lazily on first use; the cast throws ClassCastException if the config stored under that
   * id is not a NewUserConfigBean.
   */
  private val newUserConfig: NewUserConfigBean by
  lazy {
    ConfigManager.getInstance().getConfigBean(976, false) as NewUserConfigBean
  }

  /**
   * Created on the first envelope tap. The listener is set before the helper is added as a
   * lifecycle observer, so ad events reach the callback from createRewardListener.
   */
  private val adRewardHelper: AdRewardHelper by
      lazy {
        AdRewardHelper(adScene).apply {
          setAdCallback(createRewardListener())
          lifecycle.addObserver(this)
        }
      }

  /** Registered in registerCloseDialogReceiver, unregistered when the dialog closes. */
  private var closeDialogReceiver: BroadcastReceiver? = null

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setCanceledOnTouchOutside(false)
    setCancelable(false)
    setContentView(R.layout.new_user_envelope_dialog)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Closing without watching the ad still reports participation, but through
    // EmptyResponseCallback, so no coins are credited whatever the server answers.
    findViewById<ImageView>(com.alnoren.quizgame.R.id.btn_close).setOnClickListener {
      participateActivity(EmptyResponseCallback())
      dismiss()
      NewUserStatistic.uploadGiveUp()
      NewUserStatistic.uploadClose("1")
    }
    findViewById<ConstraintLayout>(com.alnoren.quizgame.R.id.layout_envelope).setOnClickListener {
      showRewardAd()
      NewUserStatistic.uploadEnvelopeClick()
    }
    val getItButton = findViewById<ImageView>(com.alnoren.quizgame.R.id.btn_get_it)
    startBreathAnimation(getItButton)
    // The exit receiver exists only when the config asks for the reward to be claimed
    // automatically on leaving the app.
    if (newUserConfig.isAutoReceiveOnExit()) {
      registerCloseDialogReceiver()
    }
  }

  override fun displayNow() {
    super.displayNow()
    InterruptOpenAppReceiver.setInterruptEnabled(true)
    NewUserStatistic.uploadEnvelopeShow()
  }

  /**
   * Listens for system-dialog-close broadcasts. Only the reasons recentapps and homekey, sent when
   * the user leaves through recents or home, trigger the claim and exit.
   */
  private fun registerCloseDialogReceiver() {
    val filter = IntentFilter().apply { addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) }
    closeDialogReceiver =
        object : BroadcastReceiver() {
          override fun onReceive(context: Context?, intent: Intent?) {
            val reason = intent?.getStringExtra("reason")
            if (reason == "recentapps" || reason == "homekey") {
              participateActivity(
                  object : ResponseCallback<CommonActivityResponseBean> {
                    // Coins are credited only when the server accepts. Empty or error replies are
                    // ignored here, with no toast or close button as in claimReward.
                    override fun onSuccess(response: CommonActivityResponseBean) {
                      netProfitViewModel.cashIn(rewardAmount, activity.getString(R.string.new_user_bonus_cash_in_desc))
                    }

                    override fun onEmpty() {
                    }

                    override fun onError(error: NetError) {
                    }
                  })
              // The activity is finished and the splash relaunched with the application context
              // right away, without waiting for the server reply.
              activity.finish()
              SplashLauncher.launch(AppState.getContext())
            }
          }
        }
    context.registerReceiver(closeDialogReceiver, filter)
  }

  /**
   * Unregisters the exit receiver and clears the field, so a repeated call does not unregister it
   * twice, which Android rejects with IllegalArgumentException.
   */
  override fun destroyLifecycle() {
    super.destroyLifecycle()
    closeDialogReceiver?.let { context.unregisterReceiver(it) }
    closeDialogReceiver = null
  }

  /**
   * If getWithdrawDialog or getNewUserRedPackageConfig returns null, no follow-up dialog appears,
   * yet this dialog is still dismissed.
   */
  private fun showEnvelopeResult() {
    if (newUserConfig.isShowWithdrawDialog()) {
      netProfitViewModel.getWithdrawDialog(activity, tag)?.show()
    } else {
      netProfitViewModel.getNewUserRedPackageConfig()?.let {
        netProfitViewModel.createBonusDialog(activity, tag, it.firstBonusCoin).show()
      }
    }
    dismiss()
  }

  private fun createRewardListener(): AdRewardHelper.AdCallback =
      object : AdRewardHelper.AdCallback() {
        private val withdrawViewModel: WithdrawViewModel = AppViewModelProvider.getInstance()[WithdrawViewModel::class.java]

        // Recomputed on each read, so each notice uses the coin-to-cash conversion in effect at
        // that moment.
        private val cash: String
          get() = withdrawViewModel.coinToCash(rewardAmount)

        // After a failed load, the loading view is hidden and the close button is shown, because
        // back and outside taps are disabled. The error handler is consulted only while the dialog
        // is on screen.
        override fun onAdLoadFailed(errorCode: Int) {
          if (isShowing) {
            AdErrorHandler.handleError(errorCode)
          }
          findViewById<LoadingView>(com.alnoren.quizgame.R.id.loading_view).isInvisible = true
          showCloseButton()
        }

        // In this callback every ad close leads to a claim attempt, whether or not the video
        // played to the end.
        override fun onAdClosed() {
          super.onAdClosed()
          claimReward()
        }

        override fun onAdShowed(adBean: AdBean) {
          super.onAdShowed(adBean)
          findViewById<LoadingView>(com.alnoren.quizgame.R.id.loading_view).isInvisible = true
          val message = context.getString(R.string.new_user_envelope_reward_ad_show_tip, cash)
          RewardNotifier.show(adScene, message, serverUserId, R.mipmap.ic_red_package)
        }

        // The notice posted when the ad appeared is cancelled and replaced by the video-finished
        // notice.
        override fun onVideoPlayFinished() {
          super.onVideoPlayFinished()
          RewardNotifier.cancel()
          val message = context.getString(R.string.new_user_envelope_reward_ad_video_finish_tip, cash)
          RewardNotifier.show(adScene, message, serverUserId, R.mipmap.ic_red_package)
        }
      }

  private fun showRewardAd() {
    findViewById<LoadingView>(com.alnoren.quizgame.R.id.loading_view).visibility = View.VISIBLE
    adRewardHelper.showRewardAd(activity, this)
  }

  /**
   * The loading view stays up until the server answers. On success, rewardAmount is credited, the
   * receive event is recorded and the result dialog follows; an empty or failed reply goes to
   * failReceivedReward.
   */
  private fun claimReward() {
    findViewById<LoadingView>(com.alnoren.quizgame.R.id.loading_view).visibility = View.VISIBLE
    participateActivity(
        object : ResponseCallback<CommonActivityResponseBean> {
          override fun onSuccess(response: CommonActivityResponseBean) {
            findViewById<LoadingView>(com.alnoren.quizgame.R.id.loading_view).isInvisible = true
            netProfitViewModel.cashIn(rewardAmount, context.getString(R.string.new_user_bonus_cash_in_desc))
            RewardStatistic.uploadReceive("1", rewardAmount.toString())
            showEnvelopeResult()
          }

          override fun onEmpty() {
            failReceivedReward()
          }

          override fun onError(error: NetError) {
            failReceivedReward()
          }
        })
  }

  /**
   * Each call records a show event, so one is logged for every ad-load or claim failure that
   * reveals the button.
   */
  private fun showCloseButton() {
    findViewById<ImageView>(com.alnoren.quizgame.R.id.btn_close).visibility = View.VISIBLE
    NewUserStatistic.uploadShow("1")
  }

  private fun failReceivedReward() {
    showToast(R.string.new_user_envelope_receive_reward_fail)
    findViewById<LoadingView>(com.alnoren.quizgame.R.id.loading_view).isInvisible = true
    showCloseButton()
  }

  /**
   * The participated flag is set at once on the calling thread, before the request starts and
   * whatever its outcome. The request is sent on the IO dispatcher in GlobalScope, so it keeps
   * running after the dismiss() or activity.finish() that follow it in the close and exit paths.
   */
  private fun participateActivity(callback: ResponseCallback<CommonActivityResponseBean>) {
    AppViewModelProvider.getInstance()[GlobalPropertyViewModel::class.java].setNewUserParticipated(true)
    GlobalScope.launch(Dispatchers.IO) {
      val request = CommonActivityRequestBean()
      request.setActivityType(listOf(17))
      NetworkRequester.requestCommonActivity(request, callback)
    }
  }

  override fun isFullScreen(): Boolean {
    return true
  }

  override fun onBackPressed() {
    // 防止 back 键消失
  }
}
