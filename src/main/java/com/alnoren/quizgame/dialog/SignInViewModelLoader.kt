package com.alnoren.quizgame.dialog

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.signin.SignInViewModel

internal class SignInViewModelLoader : () -> SignInViewModel {
    override fun invoke(): SignInViewModel {
        return AppViewModelProvider.getViewModelProvider()
                .get(SignInViewModel::class.java)
    }
}
