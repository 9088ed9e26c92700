/*
 * Returns the host activity's ViewModelStore, so view models fetched through it live as long as
 * that activity.
 */
package com.alnoren.quizgame.function.wifi.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class EarnActivityViewModelStore(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
