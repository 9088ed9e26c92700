/*
 * Robolectric tests of the sign-in dialogs, run against the logged-in user of RewardTestBase.
 * openNewUserSignIn sets the package's first install time to now and shows NewUserSignInDialog
 * built from the server's current sign-in info, and callbacks counts how often its done callback
 * fires. Each flow goes from the sign dialog to a reward or red-package dialog, then to the result
 * dialog, checking the local and the server balance on the way. The last test calls
 * NewUserSignManager directly with hand-made sign-in data and needs no server.
 */
package com.alnoren.quizgame.function.newuser

import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignManager
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRedPackageDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignResultDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.xtwxgr.dragonwifiassistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignInDialogsTest : RewardTestBase() {

    /**
     * Incremented by the new-user dialog's callback, once per finished flow.
     */
    private var callbacks = 0

    private fun openNewUserSignIn(): NewUserSignInDialog {
        // The new-user dialog is built for a just-installed app, so the shadow package info's
        // install time is moved to now.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).firstInstallTime =
            System.currentTimeMillis()
        NewUserSignInDialog(activity, "test", user.getUserData().value!!.serverUserId, signInInfo()) { callbacks++ }.showDirect()
        return shown()
    }

    @Test
    fun dailySignInRunsUpToItsHiddenColourThenCloses() {
        var closed = 0
        // The trailing lambda counts closes; the one before it is a no-op.
        val dialog = SignInDialog(activity, user.getUserData().value!!.serverUserId, "test", 2, signInInfo(), {}, { closed++ })
        // refreshSignInViews reads Color.parseColor(""), a hidden string: the dialog stops there.
        assertThrows(StringIndexOutOfBoundsException::class.java) { dialog.show() }
        // The stored open time is written before show throws, so it is already there.
        assertTrue(SharedPrefs.getInstance().get("key_last_open_sign_in_time", -1L) > 0)
        dialog.click(R.id.iv_close)
        assertEquals(1, closed)
    }

    @Test
    fun normalSignThenDoubledRewardThroughTheRedPackage() {
        val dialog = openNewUserSignIn()
        // The day views are found by the ids sign_day_1 to sign_day_7 through getIdentifier.
        val days = (1..7).map { dialog.findViewById<SignDayView>(activity.resources.getIdentifier("sign_day_$it", "id", activity.packageName)) }
        // The second line of each day view holds its coin, for example +60 on day 1 and +600 on
        // day 7.
        assertEquals(listOf(60, 120, 180, 240, 300, 360, 600).map { "+$it" }, days.map { it.text.lines()[1] })
        // The close button is hidden while the user has not yet signed.
        assertFalse(dialog.findViewById<View>(R.id.image_view_sign_close).isShown)

        dialog.click(R.id.button_sign_normal_reward)
        val reward = shown<NewUserSignRewardDialog>()
        assertFalse(dialog.isShowing)
        // the sign's answer sets the shown balance, with no refresh
        await("balance 10") { user.getUserData().value?.coinInfoData?.value?.existingCoin?.takeIf { it == 10 } }

        // Type 0: the tap starts the video at once; after it the normal reward is paid again.
        reward.click(R.id.tv_sign_reward_double)
        shown<NewUserSignRedPackageDialog>().click(R.id.text_view_red_package_open)
        val result = shown<NewUserSignResultDialog>()
        // the doubled coins show at once, in the page's balance and the dialog's
        assertEquals(20, user.getUserData().value!!.coinInfoData.value!!.existingCoin)
        // 20 coins at 10000 to the yuan is 0.002, shown as 0.00.
        assertEquals("My coins: 20 ≈ 0.00 yuan", result.findViewById<TextView>(R.id.tv_red_pkg_dlg_my_coin).text.toString())
        assertEquals(20, serverCoins(20))
        // The result names only the second payment of 10, not the 20 in total.
        assertEquals("You got 10 coins", result.findViewById<TextView>(R.id.text_view_red_pkg_dlg_content).text.toString())
        result.click(R.id.button_red_pkg_dlg_confirm)
        // The whole flow fires the dialog's callback exactly once.
        assertEquals(1, callbacks)
    }

    @Test
    fun extraRewardSignsTheFullCoinAfterTheVideoAndFailuresShowClose() {
        // The extra-reward path goes through the red package, which this config must allow.
        await("config 1136") { (ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean).takeIf { it.isShowRedPackage() } }
        AppViewModelProvider.getInstance()[NetProfitViewModel::class.java].cashIn(10000, "bonus")
        await("balance") { user.getUserData().value?.coinInfoData?.value?.takeIf { it.existingCoin == 10000 } }
        val dialog = openNewUserSignIn()
        System.setProperty("stub.ads.nofill", "true")
        dialog.click(R.id.button_sign_extra_reward)
        val redPackage = shown<NewUserSignRedPackageDialog>()
        // Once the no-fill fails the video, the red package shows its close button.
        await("close after no-fill") { redPackage.findViewById<View>(R.id.image_view_red_package_dlg_close).takeIf { it.isShown } }

        // The no-fill is cleared so that the next open can play the video.
        System.clearProperty("stub.ads.nofill")
        redPackage.click(R.id.text_view_red_package_open)
        val result = shown<NewUserSignResultDialog>()
        // The full day-1 coin is paid after the video: 10000 + 60 = 10060.
        assertEquals(10060, serverCoins(10060))
        // The result dialog's line still shows 10000 coins, which is 1.00 yuan.
        assertEquals("My coins: 10000 ≈ 1.00 yuan", result.findViewById<TextView>(R.id.tv_red_pkg_dlg_my_coin).text.toString())
        result.click(R.id.image_view_red_pkg_dlg_close)
        assertEquals(1, callbacks)
        // The server records the day as signed.
        assertEquals(1, signInInfo().hadSigned)
    }

    @Test
    fun signedDaysAndTheSixthOfTheCoinForTheNormalSign() {
        val data = SignInInfoResponseBean.SignInInfoData().apply {
            weekSignInDay = 3
            hadSigned = 1
            // Day n pays n × 61 coins, so day 3 pays 183.
            signInConfigs = (1..7).map { day -> SignInInfoResponseBean.SignInInfoData.SignInConfig().apply { dayOrder = day; coin = day * 61 } }
        }
        val views = Array(7) { SignDayView(activity) }
        // The views are bound in order from the data, and the call returns true for this data.
        assertTrue(NewUserSignManager.bindSignDays(data, views))
        // With weekSignInDay 3 and hadSigned 1, days 1 and 2 get state 2, day 3 gets state 1 and
        // days 4 to 7 get state 0.
        assertEquals(listOf(2, 2, 1, 0, 0, 0, 0), views.map { it.state })
        // Type 0 pays a sixth of the current day's 183 coins, and integer division gives 30.
        assertEquals(30, NewUserSignManager.getCoinAmount(0))
        // Type 1 pays the full 183.
        assertEquals(183, NewUserSignManager.getCoinAmount(1))
    }
}
