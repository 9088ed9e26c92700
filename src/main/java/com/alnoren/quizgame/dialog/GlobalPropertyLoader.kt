/*
 * Supplies the shared GlobalPropertyViewModel from the app-wide provider, as a function object
 * that a `lazy` delegate can call.
 */
package com.alnoren.quizgame.dialog

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel

internal class GlobalPropertyLoader : () -> GlobalPropertyViewModel {
    override fun invoke(): GlobalPropertyViewModel {
        return AppViewModelProvider.getInstance()
                .get(GlobalPropertyViewModel::class.java)
    }
}
