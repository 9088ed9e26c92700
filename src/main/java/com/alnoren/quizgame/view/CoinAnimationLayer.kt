package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The layer coin animations fly over. */
class CoinAnimationLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        /** Layers created from now on may animate; called once the SDKs are up. */
        var ready = false
            private set

        fun init() {
            ready = true
        }
    }
}
