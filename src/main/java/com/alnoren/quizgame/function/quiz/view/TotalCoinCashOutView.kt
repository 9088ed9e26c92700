/*
 * setCoin stores the balance and redraws. updateCash converts the stored coin through the shared
 * WithdrawViewModel and formats both numbers into total_coin_cash.
 */
package com.alnoren.quizgame.function.quiz.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.xtwxgr.dragonwifiassistant.R

/** The user's coin balance and what it is worth in cash. */
class TotalCoinCashOutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Stays 0 until setCoin is called, so an early updateCash shows zero coins.
     */
    private var coin = 0

    fun setCoin(coin: Int) {
        this.coin = coin
        updateCash()
    }

    /**
     * Can be called on its own to redo the text from the stored coin.
     */
    fun updateCash() {
        val cash = AppViewModelProvider.getInstance().get(WithdrawViewModel::class.java).coinToCash(coin)
        text = context.getString(R.string.total_coin_cash, coin, cash)
    }
}
