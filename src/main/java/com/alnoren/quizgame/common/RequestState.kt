/*
 * Same shape as LoadState but a separate type; Loading and Success are single objects and Error
 * carries the code.
 */
package com.alnoren.quizgame.common

/**
 * State of a server request: loading, succeeded, or failed with the server's error code.
 */
sealed class RequestState {
    object Loading : RequestState()
    object Success : RequestState()
    class Error(val errorCode: Int) : RequestState()
}
