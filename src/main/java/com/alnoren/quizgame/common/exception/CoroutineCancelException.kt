package com.alnoren.quizgame.common.exception

/** Thrown into a coroutine's caller when the work was cancelled before it finished. */
class CoroutineCancelException(message: String? = null) : Exception(message)
