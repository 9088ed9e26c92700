/*
 * TaskRepository, for one, turns onEmpty into an empty list and does nothing on onError.
 */
package com.alnoren.quizgame.common.net

/**
 * Result of one reward-server call: data, an answer without data, or an error.
 */
interface ResponseCallback<T> {

    fun onSuccess(response: T)

    fun onEmpty()

    fun onError(error: NetError)
}
