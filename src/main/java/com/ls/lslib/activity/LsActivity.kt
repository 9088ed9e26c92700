/*
 * Shows MainFragment over the whole content view, even above the keyguard. A repeat launch asks
 * the news page to reload through the activity's LsInfoFlowViewModel, and Back goes to the
 * fragment first.
 */
package com.ls.lslib.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ls.lslib.fragment.MainFragment

/**
 * The lock screen: shown over the keyguard, it hosts [MainFragment].
 */
class LsActivity : FragmentActivity() {

    private var mainFragment: MainFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // before a new one is added; commitNow attaches a new one at once.
        mainFragment = supportFragmentManager.findFragmentById(android.R.id.content) as? MainFragment
            ?: MainFragment().also {
                supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
            }
    }

    /**
     * Shown again while still open: the news page is rebuilt.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ViewModelProvider(this).get(LsInfoFlowViewModel::class.java).getReloadLiveData().value = true
    }

    override fun onBackPressed() {
        if (mainFragment?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
