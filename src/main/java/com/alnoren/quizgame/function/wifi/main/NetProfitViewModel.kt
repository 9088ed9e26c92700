/*
 * Coin and sign-in helpers for the main page, reaching the app-wide view models through
 * AppViewModelProvider. cashIn raises the local balance at once. A background request then credits
 * the coins, and its reply sets the balance to the server's figure.
 */
package com.alnoren.quizgame.function.wifi.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetProfitViewModel : ViewModel() {

    /** Shows [coin] more coins at once (envelopes, bonuses); the server credits them, its answer sets the balance. */
    fun cashIn(coin: Int, desc: String) {
        val userViewModel = AppViewModelProvider.getInstance().get(UserViewModel::class.java)
        // Added before the request so the balance moves immediately; if the request fails or
        // returns empty, this local amount stays as it is.
        userViewModel.addCoin(coin)
        // Launched in viewModelScope, so the request is tied to this view model's lifetime and
        // runs on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            NetworkRequester.request("coin/add", mapOf("type" to "cash_in", "amount" to coin, "desc" to desc),
                UserInfoResponseBean::class.java, object : ResponseCallback<UserInfoResponseBean> {
                    // The server's coin value replaces the local figure, so any gap between the
                    // two is corrected here.
                    override fun onSuccess(response: UserInfoResponseBean) = userViewModel.updateBalance(response.coin)
                    override fun onEmpty() {}
                    override fun onError(error: NetError) {}
                })
        }
    }

    /**
     * Same effect as cashIn, so coin must already hold the doubled amount.
     */
    fun showDoubleReward(coin: Int, desc: String) = cashIn(coin, desc)

    fun getGlobalPropertyViewModel(): GlobalPropertyViewModel =
        AppViewModelProvider.getInstance().get(GlobalPropertyViewModel::class.java)

    /** The day the user signs in next, or -1 before the sign-in info has loaded. */
    fun getSignInDay(): Int = getGlobalPropertyViewModel().getSignInInfo().value?.nextWeekSignInDay ?: -1

    /**
     * The safe cast gives null when the config is absent or is some other bean type.
     */
    fun getNewUserRedPackageConfig(): NewUserConfigBean? =
        ConfigManager.getInstance().getConfigBean(976) as? NewUserConfigBean
}
