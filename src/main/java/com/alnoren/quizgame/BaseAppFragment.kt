/*
 * Gives every fragment derived from it access to the app-wide UserViewModel from
 * AppViewModelProvider, fetched on first use.
 */
package com.alnoren.quizgame

import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.function.user.UserViewModel

abstract class BaseAppFragment : BaseFragment() {
    protected val userViewModel: UserViewModel by lazy {
        AppViewModelProvider.getInstance().get(UserViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
