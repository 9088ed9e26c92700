/*
 * Extension functions on NetProfitViewModel that build the new-user envelope dialog and its result
 * dialog. They use the user data held by UserViewModel and the config from
 * getNewUserRedPackageConfig. Each returns null, or falls back, when the data it needs has not
 * loaded.
 */
package com.alnoren.quizgame.function.wifi.main

import android.app.Activity
import android.app.Dialog
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.user.UserManager

// The new-user envelope dialogs NetProfitViewModel hands out (kept apart from the view model so they
// leave the exclusion list together with NewUserEnvelopeDialog).

/** The new-user cash envelope while the user has not yet taken it, else null. */
fun NetProfitViewModel.createNewUserDialog(fragment: BaseFragment): BaseDialog<*>? {
    val user = AppViewModelProvider.getInstance().get(UserViewModel::class.java).getUserData().value
    val config = getNewUserRedPackageConfig()
    // Null while the user is no longer new or while the user data or config is missing, so callers
    // show nothing rather than an envelope with no amount.
    if (!UserManager.isNewUser || user == null || config == null) return null
    // firstBonusCoin is also the amount getWithdrawDialog passes on, so the envelope and its
    // result show the same coin.
    return NewUserEnvelopeDialog(fragment.requireActivity(), user.serverUserId, fragment.getEntrance(), config.firstBonusCoin)
}

/** The envelope's result shown as the cash claimed for withdrawal. */
fun NetProfitViewModel.getWithdrawDialog(activity: Activity, tag: String): Dialog? =
    getNewUserRedPackageConfig()?.let { createBonusDialog(activity, tag, it.firstBonusCoin) }

/** The envelope's result: [coin] claimed, the balance and a native ad. */
fun NetProfitViewModel.createBonusDialog(activity: Activity, tag: String, coin: Int): Dialog {
    val user = AppViewModelProvider.getInstance().get(UserViewModel::class.java).getUserData().value
    // Without loaded user data the result dialog gets an empty user id instead of being skipped.
    return NewUserEnvelopeResultDialog(activity, tag, user?.serverUserId ?: "", coin)
}
