/*
 * Drives MainActivity after login and today's sign-in: the Wi-Fi status line and its enable
 * button, the action buttons and navigation, and the floating coin envelopes. await is given a
 * block that yields null until its condition holds, and shown<T>() returns the dialog of that type
 * that is on screen. mainPage() produces the signed-in page with the new-user dialogs cleared
 * away. The first-run test skips it so that those dialogs can be walked through themselves. setUp
 * empties ConfigManager's process-wide maps so each test fetches config anew.
 */
package com.alnoren.quizgame.function.wifi

import android.Manifest
import android.app.Activity
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.function.newuser.RewardTestBase
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.alnoren.quizgame.function.signin.SignInViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.function.wifi.WifiTestEnv.idle
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView
import com.alnoren.quizgame.function.wifi.dialog.RuleDialog
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.xtwxgr.dragonwifiassistant.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WifiNavTest : RewardTestBase() {

    /**
     * This is a getter, so every read returns the current test's application and never one kept
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        WifiTestEnv.init()
        // each test is a first run: the process has fetched no config yet (ConfigManager outlives a test's
        // application, and a config state posted as an earlier test ended would never post again)
        listOf("beans", "states").forEach {
            (ConfigManager::class.java.getDeclaredField(it).apply { isAccessible = true }.get(ConfigManager.getInstance()) as MutableMap<*, *>).clear()
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The main page once the user has logged in and signed in today. */
    private fun mainPage(): Activity {
        val sign = SignInViewModel()
        sign.requestSign(10, 1, "1")
        // The block yields the Success state or null, so the wait lasts until the sign-in request
        // has succeeded.
        await("sign-in") { sign.signInResult.value?.peekContent() as? RequestState.Success }
        val property = AppViewModelProvider.getInstance().get(GlobalPropertyViewModel::class.java)
        // a reload started by the login may land last: set the server's info until it holds
        await("sign-in info") { property.getSignInInfo().value?.takeIf { it.hadSigned == 1 } ?: null.also { property.setSignInInfo(signInInfo()) } }
        // The activity is built only after the signed-in state holds, so the page starts in that
        // state.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            WifiTestEnv.show(it)
            // job 4: the sign-in entry opens the new user's envelope, then the new-user sign-in
            shown<NewUserEnvelopeDialog>().dismiss()
            shown<NewUserSignInDialog>().dismiss()
            // idle(0) runs whatever the dismissals posted before the test goes on.
            idle(0)
        }
    }

    @Test
    fun mainPageShowsTheWifiStateAndItsButtonTurnsWifiOnAndAPermissionRefreshUpdatesIt() {
        // Wi-Fi is turned off before the page is built, so its first status is the disabled text.
        WifiTestEnv.setWifi(false)
        val activity = mainPage()
        assertEquals("Wi-Fi is off", activity.text(R.id.tv_wifi_status))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_btn_enable_wifi).visibility)
        // The click turns Wi-Fi on, but without location permission the status moves only to the
        // location message.
        activity.click(R.id.tv_btn_enable_wifi)
        assertTrue(app.getSystemService(WifiManager::class.java).isWifiEnabled)
        assertEquals("Location is not allowed", activity.text(R.id.tv_wifi_status))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Each assertion right after a post expects the page to have refreshed without any looper
        // idle.
        EventBus.getDefault().post(PermissionRefreshEvent())
        assertEquals("Not connected", activity.text(R.id.tv_wifi_status))
        WifiTestEnv.setWifi(true, "Home")
        EventBus.getDefault().post(PermissionRefreshEvent())
        assertEquals("Home", activity.text(R.id.tv_wifi_status))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_btn_enable_wifi).visibility)
    }

    @Test
    fun mainPageActionsOpenTheirPagesAndSpeedUpPaysTheDailyRewardOnResultOk() {
        WifiTestEnv.setWifi(true, "Home")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(ScanResult().apply {
            @Suppress("DEPRECATION")
            SSID = "Home"
            BSSID = "02:00:00:00:00:01"
        }))
        val activity = mainPage()
        val shadow = shadowOf(activity)

        activity.click(R.id.iv_wifi_action) // connected: speed-up with the daily reward
        val speedUp = shadow.nextStartedActivityForResult
        assertEquals(WifiSpeedUpActivity::class.java.name, speedUp.intent.component!!.className)
        // The RESULT_OK reply is fed back to the page, which shows the reward toast at once.
        shadow.receiveResult(speedUp.intent, Activity.RESULT_OK, null)
        assertEquals("Speed-up done: +100 coins", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.cl_current_wifi)
        assertEquals(WifiDetailActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        activity.click(R.id.tv_btn_rule)
        assertTrue(ShadowDialog.getLatestDialog() is RuleDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // The !! requires MainActivity to have its NavHostFragment set as the primary navigation
        // fragment.
        val nav = NavHostFragment.findNavController(
            (activity as MainActivity).supportFragmentManager.primaryNavigationFragment!!)
        activity.click(R.id.tv_btn_withdraw)
        assertEquals(R.id.withdraw_fragment, nav.currentDestination!!.id)
        // popBackStack returns to the main destination, so the next button is clicked on the main
        // page.
        nav.popBackStack()
        activity.click(R.id.tv_btn_wifi_list)
        assertEquals(R.id.wifi_list_fragment, nav.currentDestination!!.id)
        // the list page itself stops at WifiScanListAdapter's hidden colour
        assertTrue(runCatching { idle(0) }.exceptionOrNull() is StringIndexOutOfBoundsException)
    }

    @Test
    fun envelopesShowFromTheServerAndOpeningOneCreditsItsCoins() {
        WifiTestEnv.setWifi(true, "Home")
        val activity = mainPage()
        // The wait lasts until the server's envelopes have loaded and envelope 0 can be opened.
        await("envelopes") { activity.findViewById<FloatEnvelopeView>(R.id.float_envelope_0).takeIf { it.canOpen() } }
        // The envelope's own text is its coin amount, read as an Int.
        val coin = activity.text(R.id.float_envelope_0).toInt()
        val before = activity.text(R.id.total_coin_view)
        activity.click(R.id.float_envelope_0)
        shown<CommonRedPackageDialog>().click(R.id.tv_btn_open)
        await("balance") { activity.text(R.id.total_coin_view).takeIf { it != before } }
        // The balance text starts with the number followed by a space: for example, "120 coins"
        // before and a 30-coin envelope must give a text that starts with "150 coins".
        assertTrue(activity.text(R.id.total_coin_view).startsWith("${before.substringBefore(' ').toInt() + coin} coins"))

        // the red-package entrance opens the next ready envelope: 0 cools now, so 1
        val next = activity.findViewById<FloatEnvelopeView>(R.id.float_envelope_1)
        // The amount is read before the click, because opening the envelope may change its text.
        val nextCoin = next.text.toString().toInt()
        val after = activity.text(R.id.total_coin_view)
        activity.click(R.id.iv_red_package)
        shown<CommonRedPackageDialog>().click(R.id.tv_btn_open)
        await("balance") { activity.text(R.id.total_coin_view).takeIf { it != after } }
        assertTrue(activity.text(R.id.total_coin_view).startsWith("${after.substringBefore(' ').toInt() + nextCoin} coins"))
        // After envelope 1 is opened it must stop being openable.
        await("envelope 1 cools") { next.takeIf { !it.canOpen() } }
    }

    @Test
    fun firstRunClaimsTheNewUserEnvelopesCoinsAndTheFirstEnvelopeTapOpensTheRedPackage() {
        WifiTestEnv.setWifi(true, "Home")
        // mainPage() is not used here, so the new-user dialogs appear and are handled in turn.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { WifiTestEnv.show(it) }
        shown<NewUserEnvelopeDialog>().click(R.id.layout_envelope)
        shown<NewUserEnvelopeResultDialog>().click(R.id.iv_claim_close)
        // Claiming the new-user envelope must raise the balance text to start with "3000 coins".
        await("3000 coins") { activity.text(R.id.total_coin_view).takeIf { it.startsWith("3000 coins") } }
        shown<NewUserSignInDialog>().click(R.id.button_sign_normal_reward)
        shown<NewUserSignRewardDialog>().click(R.id.iv_sign_reward_close)
        await("envelopes") { activity.findViewById<FloatEnvelopeView>(R.id.float_envelope_0).takeIf { it.canOpen() } }
        activity.click(R.id.float_envelope_0)
        // The first tap on envelope 0 must bring up the red-package dialog; shown fails otherwise.
        shown<CommonRedPackageDialog>()
    }
}
