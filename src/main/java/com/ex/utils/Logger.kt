/*
 * Gates every log call on a single enabled flag. isEnabled lets callers skip building message
 * strings when logging is off.
 */
package com.ex.utils

object Logger {
    
    /**
     * The flag is off until setEnabled(true) is called.
     */
    private var enabled = false
    
    fun setEnabled(enabled: Boolean) {
        Logger.enabled = enabled
    }
    
    fun logDebug(tag: String, message: String) {
        if (enabled) {
        }
    }
    
    fun logInfo(tag: String, message: String) {
        if (enabled) {
        }
    }
    
    fun logError(tag: String, message: String) {
        if (enabled) {
        }
    }
    
    fun logException(tag: String, message: String, throwable: Throwable) {
        if (enabled) {
        }
    }
    
    fun isEnabled(): Boolean = enabled
}
