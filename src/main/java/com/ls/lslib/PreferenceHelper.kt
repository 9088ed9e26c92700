/*
 * Wraps the module's private preferences file. Each get() builds a new helper with its own lazily
 * made editor, so put and save must go to the same instance; a put on one helper and a save on
 * another loses the write. save uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.ls.lslib

import android.content.Context
import android.content.SharedPreferences

/**
 * The lock-screen module's own preferences. Writes are collected by put and stored by save.
 */
class PreferenceHelper private constructor(private val prefs: SharedPreferences) {

    companion object {
        fun get(context: Context): PreferenceHelper =
            PreferenceHelper(context.getSharedPreferences("ls_lslib_prefs", Context.MODE_PRIVATE))
    }

    private val editor by lazy { prefs.edit() }

    /**
     * A stored null string reads as def.
     */
    fun get(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun get(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun put(key: String, value: String) {
        editor.putString(key, value)
    }

    fun put(key: String, value: Boolean) {
        editor.putBoolean(key, value)
    }

    fun put(key: String, value: Long) {
        editor.putLong(key, value)
    }

    fun save() {
        editor.apply()
    }
}
