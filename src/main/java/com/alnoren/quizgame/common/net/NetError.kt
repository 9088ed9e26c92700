/*
 * The code travels alongside the Exception message; NETWORK is -1, so server codes are told apart
 * from it only if they differ from -1.
 */
package com.alnoren.quizgame.common.net

/**
 * A failed reward-server call: the server's refusal code, or [NETWORK] when it could not be reached.
 */
class NetError(val code: Int, message: String?) : Exception(message) {

    companion object {
        const val NETWORK = -1
    }
}
