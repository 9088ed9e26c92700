/*
 * Walks the earn page end to end on top of RewardTestBase, which supplies activity, user, await,
 * shown, click and serverCoins. It credits a balance, opens the earn page as the start destination
 * of nav_main and checks the user id and coin figures. It then drives three daily tasks and moves
 * to withdraw and settings and back. Finally it points the reward server property at a local port,
 * refreshes the user and closes the error dialog that appears. await is used wherever a view or
 * value appears only after asynchronous work.
 */
package com.alnoren.quizgame.function.newuser

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.dialog.QuizSimpleDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.xtwxgr.dragonwifiassistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EarnAndEnvelopeTest : RewardTestBase() {

    /**
     * A getter, so the view model is looked up in AppViewModelProvider on every access.
     */
    private val netProfit get() = AppViewModelProvider.getInstance()[NetProfitViewModel::class.java]

    @Test
    fun earnPageTasksWithdrawSettingsAndLoginError() {
        // await returns once the user's coin data shows 10000, so the page later reads a settled
        // balance.
        netProfit.cashIn(10000, "bonus")
        await("balance") { user.getUserData().value?.coinInfoData?.value?.takeIf { it.existingCoin == 10000 } }
        TaskRepository.INSTANCE.clear()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val nav = host.navController
        // The start destination is set before the graph is assigned, and assigning the graph
        // navigates straight to the earn page.
        nav.graph = nav.navInflater.inflate(R.xml.nav_main).apply { setStartDestination(R.id.earn_fragment) }
        // Waits until the view with this id exists, then returns its text.
        val text = { id: Int -> await("view $id") { activity.findViewById<TextView>(id) }.text.toString() }
        assertEquals("ID: ${user.getUserId()}", text(R.id.tv_me_user_id))
        await("coins") { text(R.id.tv_coin).takeIf { it == "10000" } }
        // 10000 coins are shown as about 1.00 yuan, so the page counts 10000 coins to one yuan.
        assertEquals("≈ 1.00 yuan", text(R.id.tv_coin_approximate))

        // Tasks: sign-in stops at the daily dialog's hidden colour; red packet and three meals open theirs.
        val list = activity.findViewById<RecyclerView>(R.id.daily_task_recycler_view)
        // Scrolls to the row first, because RecyclerView binds only visible rows and
        // findViewHolderForAdapterPosition returns null for the others.
        val action = { row: Int ->
            list.scrollToPosition(row)
            await("row $row") { list.findViewHolderForAdapterPosition(row) }.itemView.findViewById<View>(R.id.txt_action)
        }
        await("sign-in info") { AppViewModelProvider.getInstance()[GlobalPropertyViewModel::class.java].getSignInInfo().value }
        assertThrows(StringIndexOutOfBoundsException::class.java) { action(0).performClick() }
        // Row 1 is clicked only once config 1136 reports canShow.
        await("config 1136") { (ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean).takeIf { it.canShow() } }
        action(1).performClick()
        shown<CommonRedPackageDialog>().click(R.id.tv_btn_close)
        action(2).performClick()
        shown<ThreeMealsDialog>().click(R.id.tv_three_meals_claim)
        // After the claim, the server-side balance must reach 10000 plus BONUS_COIN.
        assertEquals(10000 + ThreeMealsDialog.BONUS_COIN, serverCoins(10000 + ThreeMealsDialog.BONUS_COIN))

        await("R.id.tv_withdraw") { activity.findViewById<View>(R.id.tv_withdraw) }.performClick()
        assertEquals(R.id.withdraw_fragment, nav.currentDestination!!.id)
        // The withdraw page receives key_entrance "2" when it is opened from the earn page.
        assertEquals("2", nav.currentBackStackEntry!!.arguments!!.getString("key_entrance"))
        nav.popBackStack()
        await("R.id.iv_setting") { activity.findViewById<View>(R.id.iv_setting) }.performClick()
        assertEquals(R.id.setting_fragment, nav.currentDestination!!.id)
        await("R.id.iv_btn_back") { activity.findViewById<View>(R.id.iv_btn_back) }.performClick()
        assertEquals(R.id.earn_fragment, nav.currentDestination!!.id)

        // From here on, the reward server is a local port; refreshUser(true, null) must end in
        // QuizSimpleDialog, whose positive button dismisses it.
        System.setProperty("quizgame.reward.server", "http://localhost:1")
        user.refreshUser(true, null)
        val error = shown<QuizSimpleDialog>()
        error.click(R.id.tv_btn_positive)
        assertFalse(error.isShowing)
    }
}
