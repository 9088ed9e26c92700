/*
 * Closes a function page. A nav host parent pops its own back stack first; only when nothing pops
 * does the activity finish with RESULT_OK for its caller.
 */
package com.alnoren.quizgame.function.wifi

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** Leaving a function page: back through the nav graph, else its activity closes with RESULT_OK. */
object WifiExitHelper {

    fun onBackPressed(fragment: Fragment) {
        val activity = fragment.activity ?: return
        val host = fragment.parentFragment
        // popBackStack returns false when the graph has nothing left to pop.
        if (host is NavHostFragment && host.navController.popBackStack()) {
            return
        }
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
