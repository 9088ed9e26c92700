/*
 * Shows short toasts through the app context, from text or from a string resource.
 */
package com.alnoren.quizgame.toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.alnoren.quizgame.common.AppState

fun showToast(text: String) {
    Toast.makeText(AppState.getContext(), text, Toast.LENGTH_SHORT).show()
}

/**
 * Resolves the resource, then uses the text form.
 */
fun showToast(@StringRes resId: Int) {
    showToast(AppState.getContext().getString(resId))
}
