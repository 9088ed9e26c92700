/*
 * The first getContentIfNotHandled sets hasBeenHandled and returns the content; every later call
 * gets null, so among observers sharing one Event only the first acts on it.
 */
package com.alnoren.quizgame.common.event

/**
 * A LiveData value that is to be acted on once: getContentIfNotHandled hands the content out the
 * first time only, peekContent always.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
