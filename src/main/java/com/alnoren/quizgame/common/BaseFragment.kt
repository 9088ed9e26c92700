/*
 * Coroutines launched here run on the main thread through MainScope and are cancelled in
 * onDestroy, not onDestroyView, so they can outlive the view while the fragment waits on the back
 * stack.
 */
package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

/**
 * Base of the app's screens: back handling (BaseActivity asks the current fragment first),
 * navigation over the nav graph, the page tag handed to dialogs, and a coroutine scope that ends
 * with the fragment.
 */
abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {

    /** Returns true when the fragment has handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    /** The page tag dialogs shown from this page are given (DialogManager.dismissByTag). */
    fun getEntrance(): String = javaClass.simpleName

    /**
     * Resumed and not hidden, so a page hidden behind another counts as inactive.
     */
    fun isActive(): Boolean = isResumed && !isHidden

    fun navigate(@IdRes actionId: Int, args: Bundle? = null) {
        findNavController().navigate(actionId, args)
    }

    /** Pops this page off the nav graph; with nothing left to pop, the activity finishes. */
    fun goBack() {
        if (!findNavController().popBackStack()) {
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel is CoroutineScope.cancel on this fragment's MainScope, ending every coroutine the
        // fragment launched.
        cancel()
    }

    /** Click handlers for layouts: holds the fragment weakly. */
    open class FragmentHandler<T : BaseFragment>(fragment: T) {
        /**
         * Held weakly, so a handler kept by a view binding does not keep the fragment alive;
         * getFragment returns null once the fragment is collected.
         */
        private val fragmentRef = WeakReference(fragment)

        fun getFragment(): T? = fragmentRef.get()
    }
}
