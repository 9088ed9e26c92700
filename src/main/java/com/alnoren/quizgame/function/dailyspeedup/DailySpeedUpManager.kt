/*
 * Keeps once-a-day state in memory only. isAvailable stays true until markUsed stamps today's
 * date. startSpeedUp arms the started flag, which showReward consumes to pay through the shared
 * NetProfitViewModel and show a toast.
 */
package com.alnoren.quizgame.function.dailyspeedup

import android.app.Activity
import android.widget.Toast
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.xtwxgr.dragonwifiassistant.R
import java.time.LocalDate

/**
 * One rewarded speed-up a day: started from the entrance, paid when the speed-up finishes.
 */
object DailySpeedUpManager {

    private const val REWARD_COIN = 100

    private var usedDate: LocalDate? = null
    private var started = false

    /**
     * A null date means it has never been used. Because the check compares against LocalDate.now,
     * a new day makes it true again.
     */
    fun isAvailable(): Boolean = usedDate != LocalDate.now()

    fun getRewardCoin(): Int = REWARD_COIN

    fun startSpeedUp(activity: Activity) {
        started = true
    }

    fun markUsed() {
        usedDate = LocalDate.now()
    }

    /** Pays [coin] for the speed-up started today, once. */
    fun showReward(activity: Activity, tag: String, coin: Int) {
        // Clearing the flag first means a second call without a new startSpeedUp pays nothing.
        if (!started) return
        started = false
        AppViewModelProvider.getInstance().get(NetProfitViewModel::class.java)
            .cashIn(coin, activity.getString(R.string.daily_speed_up_cash_in_desc))
        Toast.makeText(activity, activity.getString(R.string.daily_speed_up_reward, coin), Toast.LENGTH_SHORT).show()
    }
}
