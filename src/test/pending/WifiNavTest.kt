// Pending (not compiled): the main page jobs of issue 8. Move to src/test/kotlin/com/alnoren/quizgame/function/wifi/
// once NetProfitViewModel.createNewUserDialog exists and WifiNavFragment leaves build-excludes.txt.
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
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.signin.SignInViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.function.wifi.WifiTestEnv.idle
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.dialog.RuleDialog
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.xtwxgr.dragonwifiassistant.R
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rewardserver.RewardServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WifiNavTest {

    companion object {
        // one server for the class: the app's view models (and the user's token) outlive each test
        private lateinit var server: RewardServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = RewardServer().start()
            System.setProperty("quizgame.reward.server", "http://localhost:${server.port}")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val facade = Proxy.newProxyInstance(AppFacade::class.java.classLoader, arrayOf(AppFacade::class.java)) { _, m, _ ->
            if (m.name == "getDialogPriorities") emptyArray<kotlin.reflect.KClass<*>>() else null
        }
        AppState.init(app, facade as AppFacade)
        WifiTestEnv.init()
    }

    private fun await(what: String, ready: () -> Boolean) {
        repeat(300) {
            idle(50)
            if (ready()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The main page once the user has logged in, as after the splash. */
    private fun mainPage(): Activity {
        val users = AppViewModelProvider.getInstance().get(UserViewModel::class.java)
        await("login") { users.getUserId() != null }
        // signed in today, so the daily sign-in dialog (which stops at its hidden colour) stays closed
        SignInViewModel().requestSign(10, 1, "1")
        val property = AppViewModelProvider.getInstance().get(GlobalPropertyViewModel::class.java)
        await("sign-in") { property.getSignInInfo().value?.hadSigned == 1 }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            WifiTestEnv.show(it)
            // the popups the sign-in entry opens (red packet, three meals) are closed first
            repeat(3) { ShadowDialog.getLatestDialog()?.takeIf { d -> d.isShowing }?.dismiss(); idle(0) }
        }
    }

    @Test
    fun mainPageShowsTheWifiStateAndItsButtonTurnsWifiOnAndAPermissionRefreshUpdatesIt() {
        WifiTestEnv.setWifi(false)
        val activity = mainPage()
        assertEquals("Wi-Fi is off", activity.text(R.id.tv_wifi_status))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_btn_enable_wifi).visibility)
        activity.click(R.id.tv_btn_enable_wifi)
        assertTrue(app.getSystemService(WifiManager::class.java).isWifiEnabled)
        assertEquals("Location is not allowed", activity.text(R.id.tv_wifi_status))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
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
        shadow.receiveResult(speedUp.intent, Activity.RESULT_OK, null)
        assertEquals("Speed-up done: +100 coins", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.cl_current_wifi)
        assertEquals(WifiDetailActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        activity.click(R.id.tv_btn_rule)
        assertTrue(ShadowDialog.getLatestDialog() is RuleDialog)
        ShadowDialog.getLatestDialog().dismiss()

        val nav = NavHostFragment.findNavController(
            (activity as MainActivity).supportFragmentManager.primaryNavigationFragment!!)
        activity.click(R.id.tv_btn_withdraw)
        assertEquals(R.id.withdraw_fragment, nav.currentDestination!!.id)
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
        await("envelopes") { activity.findViewById<View>(R.id.float_envelope_0).visibility == View.VISIBLE }
        val coin = activity.text(R.id.float_envelope_0).toInt()
        val before = activity.text(R.id.total_coin_view)
        activity.click(R.id.float_envelope_0)
        val dialog = ShadowDialog.getLatestDialog() as CommonRedPackageDialog
        dialog.findViewById<View>(R.id.tv_btn_open).performClick()
        await("balance") { activity.text(R.id.total_coin_view) != before }
        assertTrue(activity.text(R.id.total_coin_view).startsWith("${before.substringBefore(' ').toInt() + coin} coins"))
    }
}
