/*
 * Progress bar whose only change from its base is the text, which shows the raw count as progress
 * over max, so progress 3 with max 5 shows "3/5".
 */
package com.alnoren.quizgame.function.main.view

import android.content.Context
import android.util.AttributeSet
import com.alnoren.quizgame.common.view.AbsProgressBarWithText

/**
 * 任务进度条。
 */
class TaskProgressBar : AbsProgressBarWithText {

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Values are not clamped, so progress 7 with max 5 reads "7/5".
     */
    override fun formatProgressText(progress:Int, max:Int): String {
        return "$progress/$max"
    }
}
