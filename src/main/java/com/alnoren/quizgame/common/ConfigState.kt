/*
 * Only the subclass tells success from error; data is untyped and users must cast it.
 */
package com.alnoren.quizgame.common

/**
 * Result of a config fetch. Both carry the config bean in use afterwards (the local one on error).
 */
sealed class ConfigState(val data: Any?) {
    class Success(data: Any?) : ConfigState(data)
    class Error(data: Any?) : ConfigState(data)
}
