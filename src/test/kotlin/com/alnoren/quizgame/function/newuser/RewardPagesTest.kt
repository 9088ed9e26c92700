/*
 * Robolectric tests of the reward pages, run against the logged-in user of RewardTestBase. One
 * test inflates the clicked-ad tip layout, reads the random extra amount from its text and checks
 * that the server balance and the coin animation both carry it. The other cashes in 10000 coins,
 * then adds the withdraw page and the mine page and checks the balance text, the empty record list
 * and the shown user ID.
 */
package com.alnoren.quizgame.function.newuser

import android.widget.LinearLayout
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.function.wifi.mine.MineFragment
import com.alnoren.quizgame.function.withdraw.WithdrawFragment
import com.xtwxgr.dragonwifiassistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RewardPagesTest : RewardTestBase() {

    /**
     * Null until the user data and its coin info have both been posted, which is why the tests
     * await it.
     */
    private fun localCoins() = user.getUserData().value?.coinInfoData?.value?.existingCoin

    @Test
    fun rewardAdClickedTipShowsFliesAndCreditsTheExtraCoins() {
        // Waiting for a balance first makes sure the user data exists before the tip layout
        // credits coins into it.
        await("balance") { localCoins() }
        // Only inflating the layout starts the reward; the test never taps anything.
        activity.setContentView(R.layout.reward_ad_clicked_tips2)
        val tips = await("tip") { activity.findViewById<TextView>(R.id.txt_tips).text.toString().takeIf { it.isNotEmpty() } }
        // The text must match in full, so "Extra 35 coins" gives 35, and any other wording makes
        // the !! throw.
        val amount = Regex("Extra (\\d+) coins").matchEntire(tips)!!.groupValues[1].toInt()
        assertTrue(amount in 20..60)
        // The user starts at 0 coins, so the server balance must equal the extra amount.
        assertEquals(amount, serverCoins(amount))
        assertEquals(amount, user.getUserData().value!!.coinAnim)
    }

    @Test
    fun withdrawAndMinePagesShowTheBalanceRecordsAndUserId() {
        AppViewModelProvider.getInstance()[NetProfitViewModel::class.java].cashIn(10000, "bonus")
        // Waiting for exactly 10000 means the fragment below reads the cashed-in balance and not
        // the earlier 0.
        await("balance") { localCoins()?.takeIf { it == 10000 } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, WithdrawFragment()).commitNow()
        val balance = activity.findViewById<TextView>(R.id.tv_withdraw_balance)
        // 10000 coins show as 1.00 yuan, at 10000 coins to the yuan.
        await("balance text") { balance.text.toString().takeIf { it == "My coins: 10000 ≈ 1.00 yuan" } }
        // A fresh user has no withdraw records, so the list has no children.
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.ll_withdraw_list).childCount)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        assertEquals("ID: ${user.getUserId()}", activity.findViewById<TextView>(R.id.tv_me_user_id).text.toString())
    }
}
