/*
 * Robolectric tests of the new-user cash envelope, opened from a WithdrawFragment host through
 * NetProfitViewModel.createNewUserDialog. openEnvelope first waits for config 976 to report a
 * firstBonusCoin of 3000, then shows the envelope and taps it, so each test begins with its video
 * already requested. One test lets the ad fill and checks the result dialog, the server balance
 * and that no second envelope is offered. The other sets stub.ads.nofill, which RewardTestBase
 * clears after each test, and checks that the Home key then claims the bonus and relaunches the
 * splash.
 */
package com.alnoren.quizgame.function.newuser

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog
import com.alnoren.quizgame.function.splash.SplashActivity
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.function.wifi.main.createNewUserDialog
import com.alnoren.quizgame.function.withdraw.WithdrawFragment
import com.xtwxgr.dragonwifiassistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewUserEnvelopeTest : RewardTestBase() {

    /**
     * Read through the shared AppViewModelProvider on each access, so it is the same view model
     * the dialogs use.
     */
    private val netProfit get() = AppViewModelProvider.getInstance()[NetProfitViewModel::class.java]

    private fun openEnvelope(): NewUserEnvelopeDialog {
        // The dialog is built from this config, so checking firstBonusCoin keeps the later
        // 3000-coin and 0.30-yuan assertions from racing the config load.
        await("config 976") { (ConfigManager.getInstance().getConfigBean(976) as NewUserConfigBean).takeIf { it.firstBonusCoin == 3000 } }
        val host = WithdrawFragment()
        // commitNow attaches the host at once, before createNewUserDialog is called with it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // The !! fails the test at once if no dialog is offered, for example if the user has
        // already claimed it.
        netProfit.createNewUserDialog(host)!!.show()
        return shown<NewUserEnvelopeDialog>().apply { click(R.id.layout_envelope) }
    }

    @Test
    fun envelopeVideoTakesActivity17AndShowsTheBonus() {
        val envelope = openEnvelope()
        val result = shown<NewUserEnvelopeResultDialog>()
        assertFalse(envelope.isShowing)
        // 3000 coins at 10000 coins to the yuan give 0.30.
        assertEquals("0.30", result.findViewById<TextView>(R.id.tv_claim_cash_count).text.toString())
        assertEquals("Balance: 0.30 yuan", result.findViewById<TextView>(R.id.tv_claim_cash_balance).text.toString())
        assertEquals(3000, serverCoins(3000))
        result.click(R.id.iv_claim_close)
        assertFalse(result.isShowing)
        // After the claim no dialog is offered any more, whatever the host.
        assertNull(netProfit.createNewUserDialog(WithdrawFragment()))
        // the claimed envelope no longer answers the Home key
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        // Broadcasts are delivered on the main looper, so the check below only holds once the
        // queue has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failedVideoShowsCloseAndHomeClaimsAndRelaunches() {
        System.setProperty("stub.ads.nofill", "true")
        val envelope = openEnvelope()
        // With no fill the video fails and the close button is shown; the test waits for it before
        // pressing Home.
        await("close") { envelope.findViewById<View>(R.id.btn_close).takeIf { it.isShown } }
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        // Home on an unclaimed envelope still credits the 3000 bonus on the server.
        assertEquals(3000, serverCoins(3000))
        assertTrue(activity.isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
