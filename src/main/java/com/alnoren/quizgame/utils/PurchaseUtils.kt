/*
 * One eagerly created instance holds the context given to init.
 */
package com.alnoren.quizgame.utils

import android.content.Context

/** In-app purchase state: no store billing is connected, so the user stays unpaid. */
class PurchaseUtils private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }

    companion object {
        /**
         * Created once when the class loads; the private constructor allows no other instance.
         */
        private val instance = PurchaseUtils()

        @JvmStatic
        fun getInstance(): PurchaseUtils = instance
    }
}
