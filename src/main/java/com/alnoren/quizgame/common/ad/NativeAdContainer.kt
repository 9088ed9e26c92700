/*
 * Keeps a visibility flag for this container, set from its window's visibility callbacks or
 * directly through setVisibility(Boolean), and read back through isVisible().
 */
package com.alnoren.quizgame.common.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ex.utils.Logger

class NativeAdContainer : FrameLayout {

    /**
     * Starts false and stays false until the first window visibility callback or setVisibility
     * call.
     */
    private var visible = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onWindowVisibilityChanged(visibility: Int) {
            super.onWindowVisibilityChanged(visibility)
            visible = visibility == VISIBLE
            Logger.logDebug("NativeAdContainer", "isVisibility $visible")
        }

        /**
         * Takes a Boolean, so this overload only sets the flag and does not show or hide the view;
         * the next window visibility change overwrites it.
         */
        fun setVisibility(visibility: Boolean) {
            visible=visibility
        }


    fun isVisible(): Boolean {
            return visible
        }

}
