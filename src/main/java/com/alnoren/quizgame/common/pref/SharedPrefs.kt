/*
 * Wraps one SharedPreferences file, quiz_prefs, opened in private mode from the app context on the
 * first getInstance call. Reads go straight to the preferences, and the typed getter is chosen
 * from the default's runtime type. Writes collect in one lazily created editor, which apply or
 * commit flushes and then drops. Nothing written with put is visible to other readers of the file
 * until one of those two runs.
 */
package com.alnoren.quizgame.common.pref

import android.content.Context
import android.content.SharedPreferences
import com.alnoren.quizgame.common.AppState

/**
 * The app's one preferences store. Writes are kept in one pending editor until apply or commit.
 */
class SharedPrefs private constructor(private val prefs: SharedPreferences) {

    private var editor: SharedPreferences.Editor? = null

    /**
     * Creates the editor on the first write after a flush and then reuses it, so every put until
     * the next apply or commit lands in the same batch.
     */
    private fun edit(): SharedPreferences.Editor = editor ?: prefs.edit().also { editor = it }

    /** Reads the file once so later reads do not wait on the disk. */
    fun load() {
        prefs.all
    }

    /**
     * The branch follows the default, not the stored value: get(key, 0) uses getInt, so a key
     * written as a Long must be read with a 0L default. A null default falls through to getString.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = when (default) {
        is Boolean -> prefs.getBoolean(key, default)
        is Int -> prefs.getInt(key, default)
        is Long -> prefs.getLong(key, default)
        is Float -> prefs.getFloat(key, default)
        else -> prefs.getString(key, default as String?)
    } as T

    /**
     * Any value outside the four primitive types is stored as its toString, so reading it back
     * needs a String default.
     */
    fun put(key: String, value: Any) {
        when (value) {
            is Boolean -> edit().putBoolean(key, value)
            is Int -> edit().putInt(key, value)
            is Long -> edit().putLong(key, value)
            is Float -> edit().putFloat(key, value)
            else -> edit().putString(key, value.toString())
        }
    }

    fun getBoolean(key: String, default: Boolean): Boolean = get(key, default)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun getString(key: String, default: String): String = get(key, default)

    fun putString(key: String, value: String) = put(key, value)

    fun apply() {
        // Queues the batch for an asynchronous disk write; with nothing pending this does nothing.
        editor?.apply()
        // Dropping the editor makes the next put start a fresh batch.
        editor = null
    }

    fun commit(): Boolean {
        // A synchronous write whose result is returned; with no pending editor there is nothing to
        // write, and it reports true.
        val done = editor?.commit() ?: true
        editor = null
        return done
    }

    companion object {
        @Volatile
        private var instance: SharedPrefs? = null

        @JvmStatic
        fun getInstance(): SharedPrefs = instance ?: synchronized(this) {
            instance ?: SharedPrefs(
                AppState.getContext().getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE)
            ).also { instance = it }
        }
    }
}
