/*
 * Plays and tracks the envelope animations. Every animator goes through start, which records it
 * until it ends, so release can cancel whatever is still running when the page's views go away.
 */
package com.alnoren.quizgame.function.wifi.main.envelpoe

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** The main page's envelope animations: a wave over the envelopes and coins flying to the balance. */
class EnvelopeAnimator {

    /**
     * Animators started and not yet ended.
     */
    private val running = ArrayList<Animator>()

    private fun start(animator: Animator) {
        running.add(animator)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // cancel also leads to onAnimationEnd, so cancelled animators leave the list here
                // as well.
                running.remove(animation)
            }
        })
        animator.start()
    }

    /** Each envelope on screen hops once, one after another. */
    fun playWave() {
        // Each visible envelope rises by a quarter of its height and drops back over 400 ms; an
        // envelope not yet laid out has height 0 and does not move.
        FloatEnvelopeView.onScreen().forEachIndexed { i, view ->
            val hop = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -view.height / 4f, 0f)
            hop.duration = 400
            // The index staggers the starts, for example 0, 100 and 200 ms for three envelopes.
            hop.startDelay = i * 100L
            start(hop)
        }
    }

    /** "+coin" flies from the envelope to the coin icon; onEnd runs once it lands. */
    fun playCoinFly(target: ImageView, from: FloatEnvelopeView, coin: Int, onEnd: () -> Unit) {
        val root = target.rootView as? ViewGroup
        // Without a ViewGroup root no coin is drawn, but onEnd still runs, so the caller's
        // follow-up is not lost.
        if (root == null) {
            onEnd()
            return
        }
        // Window coordinates of both views serve as start and end translations of the coin, which
        // is added at the root's top-left.
        val fromLoc = IntArray(2).also { from.getLocationInWindow(it) }
        val toLoc = IntArray(2).also { target.getLocationInWindow(it) }
        val coinView = TextView(target.context)
        coinView.text = "+$coin"
        // The coin copies the envelope's text color.
        coinView.setTextColor(from.currentTextColor)
        root.addView(coinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val fly = AnimatorSet()
        fly.playTogether(
            ObjectAnimator.ofFloat(coinView, View.TRANSLATION_X, fromLoc[0].toFloat(), toLoc[0].toFloat()),
            ObjectAnimator.ofFloat(coinView, View.TRANSLATION_Y, fromLoc[1].toFloat(), toLoc[1].toFloat())
        )
        fly.duration = 600
        fly.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                root.removeView(coinView)
                // This also runs when release cancels the set, so the temporary view is removed
                // and onEnd is called even on a cancelled flight.
                onEnd()
            }
        })
        start(fly)
    }

    /** Ends every running animation, so none outlives the page's views. */
    fun release() {
        // Iterates over a copy because each cancel removes its animator from running through the
        // end listener.
        running.toList().forEach { it.cancel() }
        running.clear()
    }
}
