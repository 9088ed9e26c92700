/*
 * Serves the withdrawal records to the page and turns coin amounts into money text.
 * getWithdrawList returns the same LiveData on every call. It starts a background request only
 * while that LiveData has no value. The answer is posted from the IO thread, so observers receive
 * it on the main thread.
 */
package com.alnoren.quizgame.function.withdraw

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnoren.quizgame.common.net.NetError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.NetworkRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class WithdrawViewModel : ViewModel() {

    /**
     * Shape of the list request's data; Gson fills items, which keeps its empty list when the
     * field is absent.
     */
    private class WithdrawListBean {
        var items: ArrayList<WithdrawItem> = ArrayList()
    }

    /**
     * One LiveData for every caller, so all pages share the loaded list.
     */
    private val withdrawList = MutableLiveData<ArrayList<WithdrawItem>>()

    /** Loaded from the server on first use. */
    fun getWithdrawList(): MutableLiveData<ArrayList<WithdrawItem>> {
        // Null means no answer has arrived yet; an error posts nothing, so after a failed request
        // the next call requests again.
        if (withdrawList.value == null) {
            viewModelScope.launch(Dispatchers.IO) {
                NetworkRequester.request("withdraw/list", Any(), WithdrawListBean::class.java,
                    object : ResponseCallback<WithdrawListBean> {
                        override fun onSuccess(response: WithdrawListBean) = withdrawList.postValue(response.items)
                        // An empty answer posts an empty list, which then counts as loaded.
                        override fun onEmpty() = withdrawList.postValue(ArrayList())
                        override fun onError(error: NetError) {}
                    })
            }
        }
        return withdrawList
    }

    /** The one coin-to-money rule: [COINS_PER_YUAN] coins make one yuan, shown with two decimals. */
    fun coinToCash(coin: Int): String = String.format(Locale.US, "%.2f", coin / COINS_PER_YUAN.toDouble())

    companion object {
        // Divisor for coinToCash: 12345 coins give 1.2345, shown as "1.23", and 5000 give "0.50";
        // Locale.US keeps a dot as the decimal separator.
        const val COINS_PER_YUAN = 10000
    }
}
