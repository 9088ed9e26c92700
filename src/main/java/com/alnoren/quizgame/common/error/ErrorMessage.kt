/*
 * from picks one of two fixed triples of string resources. The getters resolve them only when
 * called, through AppState's context, so the texts follow the resources in effect at call time.
 */
package com.alnoren.quizgame.common.error

import androidx.annotation.StringRes
import com.alnoren.quizgame.common.AppState
import com.xtwxgr.dragonwifiassistant.R

/**
 * The texts shown for a server error code: code 1 is a failed login (user data not loaded), any
 * other code a failed request.
 */
class ErrorMessage private constructor(
    @StringRes private val titleRes: Int,
    @StringRes private val contentRes: Int,
    @StringRes private val tipRes: Int
) {
    fun getTitle(): String = AppState.getContext().getString(titleRes)

    fun getContent(): String = AppState.getContext().getString(contentRes)

    fun getTip(): String = AppState.getContext().getString(tipRes)

    companion object {
        // Only a code of exactly 1 gets the login texts; 0, negative codes and NetError.NETWORK
        // (-1) all get the request texts.
        fun from(code: Int): ErrorMessage = if (code == 1) {
            ErrorMessage(R.string.error_login_title, R.string.error_login_content, R.string.error_login_tip)
        } else {
            ErrorMessage(R.string.error_request_title, R.string.error_request_content, R.string.error_request_tip)
        }
    }
}
