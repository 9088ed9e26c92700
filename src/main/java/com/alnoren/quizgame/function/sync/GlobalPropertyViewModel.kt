/*
 * Holds the sign-in info as LiveData. A forever observer on the user data reloads it from
 * signin/info for each non-null user, and SignInViewModel pushes fresh info through setSignInInfo.
 * A failed or empty reload keeps the last value.
 */
package com.alnoren.quizgame.function.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.function.user.UserData
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The week's sign-in as the server has it, reloaded whenever a user logs in.
 */
class GlobalPropertyViewModel(private val userData: LiveData<UserData?>) : ViewModel() {

    private val signInInfo = MutableLiveData<SignInInfoResponseBean.SignInInfoData>()

    private val userObserver = Observer<UserData?> { if (it != null) refreshSignInInfo() }

    init {
        // observeForever ignores lifecycles, so the observer must be removed in onCleared. It also
        // delivers the current user at once, if one is set, and must be registered on the main
        // thread.
        userData.observeForever(userObserver)
    }

    fun getSignInInfo(): LiveData<SignInInfoResponseBean.SignInInfoData> = signInInfo

    fun setNewUserParticipated(participated: Boolean) {
        // Stored inverted: a participated user is not new.
        UserManager.isNewUser = !participated
    }

    /**
     * postValue, so network callbacks on IO threads may call it.
     */
    fun setSignInInfo(data: SignInInfoResponseBean.SignInInfoData) = signInInfo.postValue(data)

    private fun refreshSignInInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            NetworkRequester.request("signin/info", Any(), SignInInfoResponseBean.SignInInfoData::class.java,
                object : ResponseCallback<SignInInfoResponseBean.SignInInfoData> {
                    override fun onSuccess(response: SignInInfoResponseBean.SignInInfoData) = setSignInInfo(response)
                    override fun onEmpty() {}
                    override fun onError(error: NetError) {}
                })
        }
    }

    override fun onCleared() {
        userData.removeObserver(userObserver)
    }
}
