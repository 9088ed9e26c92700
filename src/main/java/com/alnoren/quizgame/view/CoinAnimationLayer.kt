/*
 * Flies coin icons across the screen. playAnimation adds one icon view per entry of coins to this
 * FrameLayout, animates each from the start point to the end point with staggered starts, and
 * plays them all as one AnimatorSet. When that set ends, every child view is removed and onEnd
 * runs. The companion caches the coin size once init has run.
 */
package com.alnoren.quizgame.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.alnoren.quizgame.common.AppState
import com.xtwxgr.dragonwifiassistant.R

/**
 * A layer over the page on which coins fly from one window point to another, one after another,
 * before the caller adds the coins they stand for.
 */
class CoinAnimationLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Flies one coin per entry of [coins] from (startX, startY) to (endX, endY), window coordinates,
     * and runs [onEnd] once the last one has arrived.
     */
    fun playAnimation(startX: Int, startY: Int, endX: Int, endY: Int, coins: FloatArray, onEnd: () -> Unit) {
        // The layer's own offset in the window, subtracted below so that the caller's window
        // points become translations local to this layer.
        val origin = IntArray(2)
        getLocationInWindow(origin)
        val size = coinSize(context)
        val animators = coins.mapIndexed { index, _ ->
            val coin = View(context).apply { setBackgroundResource(R.mipmap.app_icon) }
            addView(coin, LayoutParams(size, size))
            // Half the coin size is subtracted so the coin is centred on the point. For example,
            // with the layer at window (0, 100), a size of 72 and a start of (300, 500), the
            // translations are 264 and 364.
            val x = ObjectAnimator.ofFloat(coin, "translationX", (startX - origin[0] - size / 2).toFloat(), (endX - origin[0] - size / 2).toFloat())
            val y = ObjectAnimator.ofFloat(coin, "translationY", (startY - origin[1] - size / 2).toFloat(), (endY - origin[1] - size / 2).toFloat())
            AnimatorSet().apply {
                playTogether(x, y)
                duration = FLY_MILLIS
                // Coin n starts n × 40 ms late, so with 5 coins the last one lands at 160 + 500 =
                // 660 ms, which is when onEnd fires.
                startDelay = index * STAGGER_MILLIS
            }
        }
        AnimatorSet().apply {
            playTogether(animators)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeAllViews()
                    onEnd()
                }
            })
            start()
        }
    }

    companion object {
        private const val FLY_MILLIS = 500L
        private const val STAGGER_MILLIS = 40L
        private var coinSizePx = 0

        /** Works out the coin size once, at start-up. */
        fun init() {
            coinSizePx = coinSize(AppState.getContext())
        }

        /**
         * Returns the cached size if init has run; otherwise 24 dp, which is 72 px at density 3.
         */
        private fun coinSize(context: Context): Int =
            if (coinSizePx > 0) coinSizePx else (24 * context.resources.displayMetrics.density).toInt()
    }
}
