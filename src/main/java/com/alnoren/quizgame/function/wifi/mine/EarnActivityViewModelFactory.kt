/*
 * Lazily hands out the host activity's default ViewModel factory; requireActivity throws if the
 * fragment is detached when invoked.
 */
package com.alnoren.quizgame.function.wifi.mine

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class EarnActivityViewModelFactory(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
