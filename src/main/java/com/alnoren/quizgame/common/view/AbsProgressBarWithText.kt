/*
 * Draws a centred text label over a standard horizontal ProgressBar. Subclasses only supply the
 * string for the current progress and max, and it is requested again on every draw.
 */
package com.alnoren.quizgame.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/** A horizontal progress bar with its progress written in the middle, as the subclass formats it. */
abstract class AbsProgressBarWithText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        // 12 sp in pixels: a scaledDensity of 3 gives 36 px.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    abstract fun formatProgressText(progress: Int, max: Int): String

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // The bar is drawn first, so the text lands on top of it.
        super.onDraw(canvas)
        // Puts the text's vertical centre at half the height: with height 40, ascent -28 and
        // descent 8, y is 20 + 10 = 30.
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(formatProgressText(progress, max), width / 2f, y, textPaint)
    }
}
