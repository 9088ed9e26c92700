/*
 * Supplies the shared SignInViewModel from the app-wide provider, as a function object used as a
 * `lazy` initializer.
 */
package com.alnoren.quizgame.dialog

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.signin.SignInViewModel

internal class SignInViewModelLoader : () -> SignInViewModel {
    override fun invoke(): SignInViewModel {
        return AppViewModelProvider.getInstance()
                .get(SignInViewModel::class.java)
    }
}
