/*
 * Hosts SplashFragment in the content area and carries the launch info in its intent: createIntent
 * writes the enter code, and getEnter and getEnterExtra read it back. It registers
 * InterruptOpenAppReceiver on each create and holds the splash ad handed in until the page is
 * destroyed.
 */
package com.alnoren.quizgame.function.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alnoren.quizgame.InterruptOpenAppReceiver
import com.alnoren.quizgame.common.BaseActivity
import com.cs.bd.ad.manager.extend.AdBean

/**
 * The launcher page: shows [SplashFragment] (agreement, splash ads, progress), which goes on to
 * MainActivity. [getEnter] tells how the app was opened (1 from the launcher, 4 when it is
 * reopened after Home or Recents); [getEnterExtra] is handed on to the main page.
 */
class SplashActivity : BaseActivity() {

    companion object {
        private const val KEY_ENTER = "key_enter"
        private const val KEY_ENTER_EXTRA = "key_enter_extra"
        private const val ENTER_LAUNCHER = 1

        fun createIntent(context: Context, enter: Int): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                putExtra(KEY_ENTER, enter)
                // Android requires NEW_TASK to start an activity from a context that is not an
                // Activity, such as the application.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    private var splashAd: AdBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InterruptOpenAppReceiver.registerReceiver(applicationContext)
        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores it, so a second copy is never stacked.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SplashFragment())
                .commitNow()
        }
    }

    /** The splash ad on screen, kept while this page lives. */
    fun setSplashAd(ad: AdBean) {
        splashAd = ad
    }

    /**
     * With no extra, the page counts as opened from the launcher (1).
     */
    fun getEnter(): Int = intent.getIntExtra(KEY_ENTER, ENTER_LAUNCHER)

    fun getEnterExtra(): Bundle? = intent.getBundleExtra(KEY_ENTER_EXTRA)

    override fun onDestroy() {
        // Drops the ad reference before the activity is torn down.
        splashAd = null
        super.onDestroy()
    }
}
