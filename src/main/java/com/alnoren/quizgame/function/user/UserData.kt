/*
 * Holds one logged-in user's ids and token with a live coin balance. UserViewModel keeps reusing
 * the same instance while reloads return the same server user.
 */
package com.alnoren.quizgame.function.user

import androidx.lifecycle.MutableLiveData

/** The logged-in user as the reward server knows it; [coinInfoData] is the balance every page shows. */
class UserData(val userId: String?, val token: String?, val serverUserId: String) {

    val coinInfoData = MutableLiveData<CoinInfo?>()

    /** The balance the coin animation last ran up to. */
    var coinAnim: Int = 0
}

class CoinInfo(val existingCoin: Int)
