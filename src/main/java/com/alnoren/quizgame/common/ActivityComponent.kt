/*
 * Base for helpers that receive an activity's lifecycle callbacks and fragment results. It holds
 * the activity, and optionally a fragment, only through weak references.
 */
package com.alnoren.quizgame.common

import android.content.Intent
import java.lang.ref.WeakReference

abstract class ActivityComponent(activity: BaseActivity) {

    protected val activityRef: WeakReference<BaseActivity> = WeakReference(activity)

    var fragmentRef: WeakReference<BaseFragment>? = null

    abstract fun onAttach()

    abstract fun onStart()

    abstract fun onStop()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onDestroy()

    abstract fun onFragmentResult(
        srcFragment: BaseFragment, requestCode: Int, resultCode: Int, data: Intent?
    )

    /**
     * Returns true if this fragment or any BaseFragment ancestor reports active. It stops at the
     * first parent that is not a BaseFragment.
     */
    fun isFragmentActive(fragment: BaseFragment): Boolean {
        if (fragment.isActive()) {
            return true
        }
        val parent = fragment.parentFragment
        if (parent is BaseFragment) {
            return isFragmentActive(parent)
        }
        return false
    }
}
