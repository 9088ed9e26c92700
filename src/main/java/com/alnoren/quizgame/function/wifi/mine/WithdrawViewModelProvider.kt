/*
 * Function object for lazy() that fetches the app-wide WithdrawViewModel from AppViewModelProvider
 * on first access.
 */
package com.alnoren.quizgame.function.wifi.mine

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel

internal object WithdrawViewModelProvider : () -> WithdrawViewModel {
    override fun invoke(): WithdrawViewModel =
        AppViewModelProvider.getInstance().get(WithdrawViewModel::class.java)
}
