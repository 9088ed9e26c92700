/*
 * currentPage searches two levels: the activity's primary navigation fragment, then that host's
 * primary or last child, falling back to the host itself.
 */
package com.alnoren.quizgame.common

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the app's activities: back goes first to the page on screen (the nav host's current
 * fragment), and only when that page does not handle it to the activity.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onBackPressed() {
        val page = currentPage()
        if (page is BaseFragment && page.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    private fun currentPage(): Fragment? {
        // With no primary fragment set, the last added fragment is used; a plain nav host is not a
        // BaseFragment, so back then goes straight to the activity.
        val host = supportFragmentManager.primaryNavigationFragment
            ?: return supportFragmentManager.fragments.lastOrNull()
        return host.childFragmentManager.primaryNavigationFragment
            ?: host.childFragmentManager.fragments.lastOrNull()
            ?: host
    }
}
