/*
 * A floating envelope text view that shows a coin amount on one of two backgrounds and is dimmed
 * when it cannot be opened. A shared list of weak references records the envelopes attached to a
 * window. onScreen filters that list to the visible ones for EnvelopeAnimator's wave.
 */
package com.alnoren.quizgame.function.wifi.main.envelpoe

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.xtwxgr.dragonwifiassistant.R
import java.lang.ref.WeakReference

/**
 * A floating coin envelope on the main page: its coins, drawn in its style, dimmed while it cools
 * down.
 */
class FloatEnvelopeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    companion object {
        private val styles = intArrayOf(R.drawable.bg_float_envelope, R.drawable.bg_float_envelope_gold)
        /**
         * Weak references keep this static list from holding views alive after their page is gone.
         */
        private val attached = ArrayList<WeakReference<FloatEnvelopeView>>()

        /** The envelopes on screen now, for EnvelopeAnimator. */
        internal fun onScreen(): List<FloatEnvelopeView> = attached.mapNotNull { it.get() }.filter { it.isShowing() }
    }

    /**
     * Set only by setData; canOpen needs this and visibility together.
     */
    private var consumable = false

    fun isShowing(): Boolean = visibility == View.VISIBLE

    fun canOpen(): Boolean = isShowing() && consumable

    fun hide() {
        visibility = View.GONE
    }

    fun setData(coin: Int, style: Int, consumable: Boolean) {
        this.consumable = consumable
        text = coin.toString()
        // floorMod keeps any style in range: style 3 picks index 1, and style -1 also picks index
        // 1.
        setBackgroundResource(styles[Math.floorMod(style, styles.size)])
        // Envelopes that cannot be opened are drawn at half opacity.
        alpha = if (consumable) 1f else 0.5f
        visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached.add(WeakReference(this))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Also drops references whose views have already been collected, so the list does not
        // grow.
        attached.removeAll { it.get() == null || it.get() === this }
    }
}
