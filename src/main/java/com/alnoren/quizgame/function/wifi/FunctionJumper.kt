/*
 * Holds, in process memory, the one function name the main page should open next. onPageResume
 * copies it from the activity's intent extra, the page reads it with getPendingFunction and drops
 * it with clearPendingFunction, and a newer request replaces an unread older one.
 */
package com.alnoren.quizgame.function.wifi

import androidx.fragment.app.Fragment

/**
 * The function ("to_function_speed_up", "to_function_consume_envelope", ...) the main page
 * should open once it is ready, as asked by the intent or arguments that opened it.
 */
object FunctionJumper {

    private const val KEY_TO_FUNCTION = "key_to_function"

    private var pendingFunction: String? = null

    fun getPendingFunction(): String? = pendingFunction

    fun setPendingFunction(function: String?) {
        pendingFunction = function
    }

    fun clearPendingFunction() {
        pendingFunction = null
    }

    /** Back on the main page leaves the app running in the background. */
    fun handleBack(fragment: Fragment) {
        // The task goes to the background instead of the activity finishing, so the main page is
        // still there when the app is brought back.
        fragment.activity?.moveTaskToBack(true)
    }

    /** Takes up a function asked for by the intent the activity was brought back with. */
    fun onPageResume(fragment: Fragment) {
        val intent = fragment.activity?.intent ?: return
        intent.getStringExtra(KEY_TO_FUNCTION)?.let {
            pendingFunction = it
            // Removing the extra stops the same intent from setting the function again on the next
            // resume.
            intent.removeExtra(KEY_TO_FUNCTION)
        }
    }
}
