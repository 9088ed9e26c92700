/*
 * Shows a reward tip that flies coins from the coin image toward a fixed point and then credits
 * them. After the view is attached it picks a random amount, writes it highlighted into the tip
 * text and starts the coin animation. When the animation ends it dismisses the popup set by the
 * caller, adds the coins to the user model and reports the gain in the background.
 */
package com.alnoren.quizgame.guide.view

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.exception.CoroutineCancelException
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.ext.highlightSpan
import com.alnoren.quizgame.view.CoinAnimationLayer
import com.xtwxgr.dragonwifiassistant.R
import java.util.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RewardAdClickedTips2 : ConstraintLayout {
  constructor(context: Context) : super(context)
  constructor(
      context: Context, attributeSet: AttributeSet
  ) : super(context, attributeSet)

  constructor(
      context: Context, attributeSet: AttributeSet, defStyleAttr: Int
  ) : super(context, attributeSet, defStyleAttr)

  private val coinOptViewModel by lazy {
    AppViewModelProvider.getInstance().get(CoinOptViewModel::class.java)
  }

  private val userModel by lazy {
    AppViewModelProvider.getInstance().get(UserViewModel::class.java)
  }

  private val windowLocation = intArrayOf(0, 0)

  /**
   * Set by whoever shows this view; when it is null, nothing is dismissed as the animation ends.
   */
  var relativePopupWindow: PopupWindow? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Deferred with post so the coin image has been laid out and its location and size are real
    // when measured.
    post {
      findViewById<ImageView>(R.id.img_coin).getLocationInWindow(windowLocation)

      val startPosition = intArrayOf(
          (windowLocation[0] + findViewById<ImageView>(R.id.img_coin).width / 2f).toInt(),
          (windowLocation[1] + findViewById<ImageView>(R.id.img_coin).height / 2f).toInt()
      )
      
      // Uses the same dimension for both x and y.
      val endPosition = intArrayOf(
          AppState.getContext().resources.getDimensionPixelSize(R.dimen.sw_100dp),
          AppState.getContext().resources.getDimensionPixelSize(R.dimen.sw_100dp)
      )

      // nextInt(41) returns 0..40, so the amount is 20..60.
      val amount = Random().nextInt(41) + 20
      findViewById<TextView>(R.id.txt_tips).text = resources.getString(R.string.gain_extra_coins, amount).highlightSpan(
          amount.toString(),
          Color.parseColor("#FFFD3E"),
          1,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      startCoinAnimation(startPosition, endPosition, amount)
    }
  }

  private fun startCoinAnimation(
      startPosition: IntArray, endPosition: IntArray, amount: Int
  ) {
    val numberOfCoins = 12
    // Example: amount 50 gives 4 per coin with remainder 2, so eleven coins carry 4 and the last
    // carries 6, which totals 50.
    val remainder = amount % numberOfCoins
    val amountPerCoin = (amount / numberOfCoins).toFloat()
    // The last coin also carries the remainder of the split
    val addCoins = FloatArray(numberOfCoins) { index ->
      if (index == numberOfCoins - 1) {
        amountPerCoin + remainder
      } else {
        amountPerCoin
      }
    }
    findViewById<CoinAnimationLayer>(R.id.coin_animation_layer).playAnimation(
        startPosition[0], startPosition[1],
        endPosition[0], endPosition[1],
        addCoins
    ) {
      relativePopupWindow?.dismiss()
      userModel.addCoin(amount)
      // Read after addCoin, so coinAnim takes the existing coin count as updated by that call.
      userModel.getUserData().value!!.coinAnim =
          userModel.getUserData().value!!.coinInfoData.value!!.existingCoin
      // Runs in GlobalScope, so the report is not tied to this view's lifetime; only
      // CoroutineCancelException is caught.
      GlobalScope.launch {
        try {
          coinOptViewModel.obtainCoin("coin",
              amount, AppState.getContext().getString(R.string.reward_ad_guide_click_cash_in_desc))
        } catch (e: CoroutineCancelException) {
          e.printStackTrace()
        }
      }
    }
  }
}
