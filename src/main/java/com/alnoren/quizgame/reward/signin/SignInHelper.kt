/*
 * Decides, from the server's sign-in data, whether the sign-in dialog opens by itself.
 */
package com.alnoren.quizgame.reward.signin

import com.alnoren.quizgame.net.bean.SignInInfoResponseBean

object SignInHelper {

    /** The sign-in dialog opens by itself only while today is not signed. */
    fun shouldShowSignIn(data: SignInInfoResponseBean.SignInInfoData): Boolean = data.hadSigned == 0
}
