/*
 * Credits coins through the coin/add request, which withContext moves onto the IO dispatcher. A
 * success answer posts a new CoinInfo into the current user's coinInfoData, which the pages
 * observe.
 */
package com.alnoren.quizgame.function.coin

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.function.user.CoinInfo
import com.alnoren.quizgame.function.user.UserData
import com.alnoren.quizgame.net.NetworkRequester
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoinOptViewModel(val userData: LiveData<UserData?>) : ViewModel() {

    /**
     * Credits [amount] coins on the server and shows the balance it answers with. A refused or
     * failed credit leaves the shown balance until the next refresh.
     */
    suspend fun obtainCoin(type: String, amount: Int, desc: String) = withContext(Dispatchers.IO) {
        NetworkRequester.request("coin/add", mapOf("type" to type, "amount" to amount, "desc" to desc),
            UserInfoResponseBean::class.java, object : ResponseCallback<UserInfoResponseBean> {
                // postValue works from the IO thread. With no user loaded, nothing is posted and
                // Unit is returned.
                override fun onSuccess(response: UserInfoResponseBean) =
                    userData.value?.coinInfoData?.postValue(CoinInfo(response.coin)) ?: Unit
                override fun onEmpty() {}
                override fun onError(error: NetError) {}
            })
    }
}
