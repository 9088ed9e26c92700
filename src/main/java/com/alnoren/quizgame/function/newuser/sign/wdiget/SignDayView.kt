/*
 * setState is the only way to change state. It stores the state, writes the day number and coin
 * text, and maps the state to the activated and selected flags that the view's drawables can react
 * to.
 */
package com.alnoren.quizgame.function.newuser.sign.wdiget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.xtwxgr.dragonwifiassistant.R

/**
 * One day of the new-user 7-day sign-in: its coins, and its state: 0 later (or today, still to
 * sign), 1 the day signed today, 2 a day already signed. States 1 and 2 show activated, 1 also
 * selected.
 */
class SignDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var state = 0
        private set

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
    }

    fun setState(state: Int, index: Int, coin: Int) {
        this.state = state
        // Index 2 with 50 coins gives "3", a line break, then add_symbol formatted with 50.
        text = "${index + 1}\n" + context.getString(R.string.add_symbol, coin)
        isActivated = state != 0
        isSelected = state == 1
    }
}
