/*
 * Fills a horizontal row with one equal-width label per sign-in config, showing that day's coins
 * and flagging the day as activated or selected.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.xtwxgr.dragonwifiassistant.R

/**
 * The seven days of the sign-in week, each with its coins: the full coins with the video sign-in,
 * a sixth of them with the normal one. Days already signed are marked activated, the day to sign
 * next is selected.
 */
class SignInWeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    fun setData(data: SignInInfoResponseBean.SignInInfoData, video: Boolean = true) {
        // Clears the old labels so that setData can be called again whenever the sign-in state
        // changes.
        removeAllViews()
        for (config in data.signInConfigs) {
            // Without video, a day worth 60 coins shows 10.
            val coin = if (video) config.coin else config.coin / 6
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                text = context.getString(R.string.add_symbol, coin)
                // With weekSignInDay 3, nextWeekSignInDay 4 and hadSigned 0, days 1 to 3 are
                // activated and day 4 is selected. Once hadSigned is non-zero, no day is selected.
                isActivated = config.dayOrder <= data.weekSignInDay
                isSelected = data.hadSigned == 0 && config.dayOrder == data.nextWeekSignInDay
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
