/*
 * Claim shows the loading view and asks the AdRewardHelper to play a reward ad. The helper's
 * callback hides loading when the ad fails or shows, shows a coin tip while the ad is up, and on
 * close hides the tip, dismisses the dialog and pays BONUS_COIN through onClaimed.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alnoren.quizgame.ad.helper.AdRewardHelper
import com.alnoren.quizgame.aderror.AdErrorHandler
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.reward.RewardTipsManager
import com.xtwxgr.dragonwifiassistant.R

/**
 * The three-meals bonus of the task list: claiming plays a reward video; once it closes the bonus
 * goes to [onClaimed] and the dialog closes. A failed video leaves the dialog to close by hand.
 */
class ThreeMealsDialog(
    activity: Activity,
    private val serverUserId: String,
    tag: String,
    private val source: String,
    private val onClaimed: (Int) -> Unit
) : BaseDialog<ThreeMealsDialog>(activity, tag) {

    /**
     * Lazy, so the helper and its lifecycle observer exist only from the first claim tap. Later
     * taps reuse the same helper.
     */
    private val adRewardHelper: AdRewardHelper by lazy {
        AdRewardHelper(AD_MODULE).apply {
            setAdCallback(object : AdRewardHelper.AdCallback() {
                override fun onAdLoadFailed(type: Int) {
                    AdErrorHandler.handleError(type)
                    // A failed load only hides the loading view. The dialog stays open for another
                    // tap or the close button.
                    findViewById<View>(R.id.loading_view).visibility = View.GONE
                }

                override fun onAdShowed(adBean: com.cs.bd.ad.manager.extend.AdBean) {
                    findViewById<View>(R.id.loading_view).visibility = View.GONE
                    RewardTipsManager.showTips(BONUS_COIN, context.getString(R.string.gain_extra_coins, BONUS_COIN), serverUserId)
                }

                override fun onAdClosed() {
                    RewardTipsManager.hideTips()
                    // Dismisses before paying, so onClaimed runs while the dialog is already
                    // closing.
                    dismiss()
                    onClaimed(BONUS_COIN)
                }
            })
            // The helper follows this dialog's lifecycle from the moment it is built.
            this@ThreeMealsDialog.lifecycle.addObserver(this)
        }
    }

    init {
        // Must come before setContentView, because Android rejects window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.three_meals_dialog)
    }

    override fun isFullScreen() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The text is gain_extra_coins formatted with 100.
        findViewById<TextView>(R.id.tv_three_meals_coin).text = context.getString(R.string.gain_extra_coins, BONUS_COIN)
        findViewById<View>(R.id.iv_three_meals_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_three_meals_claim).setOnClickListener {
            findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
            adRewardHelper.showRewardAd(activity, this)
        }
    }

    companion object {
        const val AD_MODULE = 9
        const val BONUS_COIN = 100
    }
}
