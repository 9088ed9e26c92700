/*
 * with makes a fresh loader per call, and load only records the resource id and returns the same
 * loader. into then resolves the drawable through the stored context and sets it at once, on the
 * calling thread.
 */
package com.alnoren.quizgame.common

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

/** Loads an image into an ImageView: with(context).load(res).into(view). */
class ImageLoader private constructor(private val context: Context) {
    @DrawableRes
    private var resId = 0

    fun load(@DrawableRes resId: Int) = apply { this.resId = resId }

    fun into(view: ImageView) {
        view.setImageDrawable(context.getDrawable(resId))
    }

    companion object {
        fun with(context: Context) = ImageLoader(context)
    }
}
