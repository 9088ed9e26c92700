/*
 * Two view helpers: a looping scale pulse and a coloured-span builder. highlightSpan walks the
 * text with indexOf, starting each search just past the previous match, so matches never overlap.
 */
package com.alnoren.quizgame.ext

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/** A slow endless pulse (scale 1 to 1.1 and back) that draws the eye to a button. */
fun startBreathAnimation(view: View) {
    // Pivots at half width and half height, so the view grows from its centre.
    val animation = ScaleAnimation(
        1f, 1.1f, 1f, 1.1f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 800L
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    }
    view.startAnimation(animation)
}

/** Colours the first [count] occurrences of [target] in this text. */
fun String.highlightSpan(target: String, color: Int, count: Int, flags: Int): CharSequence {
    val span = SpannableString(this)
    var from = 0
    repeat(count) {
        val start = indexOf(target, from)
        // An empty target returns an uncoloured copy. For example, "aaa" with target "aa" and
        // count 2 colours 0..2, then searches from index 2, finds nothing and returns.
        if (target.isEmpty() || start < 0) return span
        span.setSpan(ForegroundColorSpan(color), start, start + target.length, flags)
        from = start + target.length
    }
    return span
}
