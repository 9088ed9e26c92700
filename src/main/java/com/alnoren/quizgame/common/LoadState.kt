/*
 * Loading and Success are single objects compared by identity; only Error carries data, the
 * failure code.
 */
package com.alnoren.quizgame.common

/**
 * State of a load (e.g. the user login): loading, succeeded, or failed with an error code.
 */
sealed class LoadState {
    object Loading : LoadState()
    object Success : LoadState()
    class Error(val code: Int) : LoadState()
}
