package com.alnoren.quizgame.common

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Puts an image into an ImageView: `ImageLoader.with(context).load(res).into(view)`. */
object ImageLoader {

    fun with(context: Context) = Request(context)

    class Request(private val context: Context) {
        @DrawableRes
        private var resId = 0

        fun load(@DrawableRes resId: Int): Request = apply { this.resId = resId }

        fun into(view: ImageView) {
            view.setImageDrawable(ContextCompat.getDrawable(context, resId))
        }
    }
}
