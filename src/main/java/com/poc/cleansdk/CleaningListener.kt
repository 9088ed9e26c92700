/*
 * Receives the size the SDK reports after a garbage clean.
 */
package com.poc.cleansdk

interface CleaningListener {
    fun onCleaned(size: Long)
}
