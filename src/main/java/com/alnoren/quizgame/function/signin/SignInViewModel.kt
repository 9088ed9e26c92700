/*
 * Sends the sign-in request on the IO dispatcher and reports Loading, then Success or Error,
 * through signInResult. On success it also pushes the returned sign-in info into the shared
 * GlobalPropertyViewModel, reloads tasks and posts the returned balance to UserViewModel. The
 * shared view models are looked up once per call, on the caller's thread.
 */
package com.alnoren.quizgame.function.signin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.event.Event
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignInViewModel : ViewModel() {

    private val result = MutableLiveData<Event<RequestState>>()

    val signInResult: LiveData<Event<RequestState>>
        get() = result

    /**
     * Records today's sign-in ([mode] 0 normal, 1 video) on the server. The server refuses a
     * second sign-in the same day. The caller may show the coins once this reports Success; the
     * balance the server answers with then sets the shown one.
     */
    fun requestSign(coin: Int, mode: Int, source: String) {
        val globalProperty = AppViewModelProvider.getInstance().get(GlobalPropertyViewModel::class.java)
        val userViewModel = AppViewModelProvider.getInstance().get(UserViewModel::class.java)
        // setValue, so requestSign must be called on the main thread. The later results use
        // postValue because they come from IO.
        result.value = Event(RequestState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            NetworkRequester.request("signin/sign", mapOf("coin" to coin, "mode" to mode, "source" to source),
                SignInInfoResponseBean.SignInInfoData::class.java,
                object : ResponseCallback<SignInInfoResponseBean.SignInInfoData> {
                    override fun onSuccess(response: SignInInfoResponseBean.SignInInfoData) {
                        globalProperty.setSignInInfo(response)
                        // Tasks reload after the sign, so task state matches the server's new
                        // sign-in.
                        TaskRepository.INSTANCE.load()
                        // Success is posted before the balance. Observers reacting to Success may
                        // still see the old balance for a moment.
                        result.postValue(Event(RequestState.Success))
                        userViewModel.updateBalance(response.coin)
                    }

                    // An empty answer is reported as Error with code 0.
                    override fun onEmpty() = onError(NetError(0, null))

                    // The server's error code is passed through unchanged.
                    override fun onError(error: NetError) = result.postValue(Event(RequestState.Error(error.code)))
                })
        }
    }
}
