/*
 * Puts a WifiSpeedUpFragment into the container, with the intent's extras as its arguments.
 */
package com.alnoren.quizgame.function.wifi.speedup

import android.os.Bundle
import com.alnoren.quizgame.common.BaseActivity
import com.xtwxgr.dragonwifiassistant.R

/**
 * Hosts the speed-up page; opened for a result with "key_entrance", it closes with RESULT_OK once
 * the speed-up has been done (WifiExitHelper).
 */
class WifiSpeedUpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_speed_up)
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = WifiSpeedUpFragment()
            fragment.arguments = intent.extras
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction().add(R.id.fl_fragment_container, fragment).commitNow()
        }
    }
}
