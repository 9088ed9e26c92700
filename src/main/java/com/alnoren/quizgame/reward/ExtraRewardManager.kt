/*
 * Signs the extra reward, then waits on the sign-in result LiveData. On success it adds the day's
 * coins to the user's balance; on error it shows the network error toast.
 */
package com.alnoren.quizgame.reward

import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.event.Event
import com.alnoren.quizgame.function.newuser.sign.NewUserSignManager
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.toast.showToast
import com.xtwxgr.dragonwifiassistant.R

/**
 * The new-user extra reward where no red package is offered: the day's full coins are signed
 * straight away and added to the shown balance once the server agrees.
 */
object ExtraRewardManager {

    fun showExtraReward() {
        // If the sign cannot start, the toast is shown and nothing is observed.
        if (!NewUserSignManager.doExtraSign()) {
            showToast(R.string.new_user_sign_receive_net_error)
            return
        }
        val coin = NewUserSignManager.getCoinAmount(1)
        val result = NewUserSignManager.viewModel.signInResult
        // observeForever has no lifecycle, so the observer has to remove itself.
        result.observeForever(object : Observer<Event<RequestState>> {
            override fun onChanged(event: Event<RequestState>) {
                // peekContent leaves the event for other observers; states other than Success and
                // Error keep this observer waiting.
                when (event.peekContent()) {
                    is RequestState.Success -> AppViewModelProvider.getInstance()[UserViewModel::class.java].addCoin(coin)
                    is RequestState.Error -> showToast(R.string.new_user_sign_receive_net_error)
                    else -> return
                }
                result.removeObserver(this)
            }
        })
    }
}
