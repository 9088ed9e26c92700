/*
 * Owns the user LiveData and a stream of login-state events; creating the view model starts a
 * login. refreshUser runs user/login or user/info on the IO dispatcher, stores the returned token
 * in NetworkRequester, and posts the user and its coin balance. addCoin and updateBalance both
 * write the current user's coinInfoData and do nothing while no user is loaded.
 */
package com.alnoren.quizgame.function.user

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnoren.quizgame.common.LoadState
import com.alnoren.quizgame.common.event.Event
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import com.alnoren.quizgame.net.bean.WeChatAuthInfoRequestBean
import com.alnoren.quizgame.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The user and coin balance every page observes. Logs in against the reward server when created.
 */
class UserViewModel : ViewModel() {

    private val loginState = MutableLiveData<Event<LoadState>>()
    private val userData = MutableLiveData<UserData?>()

    init {
        // relogin true with no user always takes the user/login path.
        refreshUser(true, null)
    }

    fun getLoginState(): LiveData<Event<LoadState>> = loginState

    fun getUserData(): LiveData<UserData?> = userData

    fun getUserId(): String? = userData.value?.userId

    fun getUserToken(): String? = userData.value?.token

    /**
     * Falls back to an empty string before any login has succeeded.
     */
    fun getAppId(): String = userData.value?.serverUserId ?: ""

    fun getProcessName(): String = Application.getProcessName()

    /**
     * Logs in when there is no user yet or [relogin] is set; otherwise reloads [user] from the
     * server. An unreachable server gives error code 1.
     */
    fun refreshUser(relogin: Boolean, user: UserData?) {
        loginState.postValue(Event(LoadState.Loading))
        viewModelScope.launch(Dispatchers.IO) {
            // relogin false with a user asks user/info. relogin false with a null user still logs
            // in.
            val path = if (relogin || user == null) "user/login" else "user/info"
            NetworkRequester.request(path, mapOf("deviceId" to UserManager.getDeviceId()),
                UserInfoResponseBean::class.java, object : ResponseCallback<UserInfoResponseBean> {
                    override fun onSuccess(response: UserInfoResponseBean) {
                        // The token is stored before any data is posted, so requests made on
                        // seeing the new user already carry it.
                        NetworkRequester.token = response.token
                        UserManager.isNewUser = !response.newUserParticipated
                        // The same object is kept when the server id matches, so observers of its
                        // coinInfoData and its coinAnim survive the reload. A null user never
                        // matches, since serverUserId is never null.
                        val data = if (user?.serverUserId == response.serverUserId) user
                        else UserData(response.userId, response.token, response.serverUserId)
                        // The balance is posted before the user, and both through postValue,
                        // because this runs on IO.
                        data.coinInfoData.postValue(CoinInfo(response.coin))
                        userData.postValue(data)
                        loginState.postValue(Event(LoadState.Success))
                    }

                    override fun onEmpty() = loginState.postValue(Event(LoadState.Error(1)))

                    override fun onError(error: NetError) = loginState.postValue(
                        Event(LoadState.Error(if (error.code == NetError.NETWORK) 1 else error.code)))
                })
        }
    }

    /** Shows coins the server has already been told about (sign-in, reward tips) at once. */
    fun addCoin(coin: Int) {
        val coinInfo = userData.value?.coinInfoData ?: return
        // setValue, so addCoin must run on the main thread. For example, a balance of 120 plus 30
        // shows 150, and a missing balance counts from 0.
        coinInfo.value = CoinInfo((coinInfo.value?.existingCoin ?: 0) + coin)
    }

    /** Sets the balance the server answered with; callable from any thread. */
    fun updateBalance(coin: Int) {
        // Replaces the shown balance rather than adding to it.
        userData.value?.coinInfoData?.postValue(CoinInfo(coin))
    }

    /** Binds the WeChat auth code to the user on the server. */
    fun onWeChatAuthResult(result: WeChatAuthInfoRequestBean) {
        viewModelScope.launch(Dispatchers.IO) {
            NetworkRequester.request("user/wechat", result, UserInfoResponseBean::class.java,
                object : ResponseCallback<UserInfoResponseBean> {
                    // Only the balance is taken from the answer. Empty or failed answers change
                    // nothing.
                    override fun onSuccess(response: UserInfoResponseBean) = updateBalance(response.coin)
                    override fun onEmpty() {}
                    override fun onError(error: NetError) {}
                })
        }
    }
}
