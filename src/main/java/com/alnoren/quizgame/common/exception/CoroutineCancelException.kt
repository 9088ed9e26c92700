package com.alnoren.quizgame.common.exception

import kotlinx.coroutines.CancellationException

/** The cancellation of a coroutine the app started, as the app's own type. */
class CoroutineCancelException(message: String?) : CancellationException(message)
