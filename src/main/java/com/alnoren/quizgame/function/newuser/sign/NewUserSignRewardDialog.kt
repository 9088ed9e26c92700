/*
 * Shows the signed coins and the record count, then ends one of two ways. Close dismisses and runs
 * resultCallback. Double dismisses and hands the callback to
 * NewUserSignManager.showRedPackageDialog with type 0, running it here only when that call returns
 * false. Because the dialog is not cancelable, back or outside taps cannot skip the callback.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.toast.showToast
import com.xtwxgr.dragonwifiassistant.R

/**
 * Shown after the normal new-user sign: the coins just signed and the sign-in record. "Double it"
 * opens the red package of type 0 (a video for the doubled normal reward); close ends here. Either
 * way [resultCallback] runs once the flow is over.
 */
class NewUserSignRewardDialog(
    activity: Activity,
    tag: String,
    private val serverUserId: String,
    private val coin: Int,
    private val signInInfoData: SignInInfoResponseBean.SignInInfoData,
    private val resultCallback: (() -> Unit)?
) : BaseDialog<NewUserSignRewardDialog>(activity, tag) {

    init {
        // Must come before setContentView, because Android rejects window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(R.layout.new_user_sign_reward_dialog)
    }

    override fun isFullScreen() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_sign_reward_coin).text =
            context.getString(R.string.new_user_sign_claim_reward_title, coin.toString())
        // Adds today's sign to the recorded total: a totalSignInDays of 2 shows 3.
        findViewById<TextView>(R.id.tv_sign_reward_record).text =
            context.getString(R.string.sign_in_record, (signInInfoData.totalSignInDays + 1).toString())
        findViewById<View>(R.id.iv_sign_reward_close).setOnClickListener {
            dismiss()
            resultCallback?.invoke()
        }
        findViewById<View>(R.id.tv_sign_reward_double).setOnClickListener {
            dismiss()
            // A false return means no red package opened. The toast and the direct callback then
            // still end the flow.
            if (!NewUserSignManager.showRedPackageDialog(activity, tag, serverUserId, 0, null, resultCallback)) {
                showToast(R.string.new_user_sign_receive_net_error)
                resultCallback?.invoke()
            }
        }
    }
}
