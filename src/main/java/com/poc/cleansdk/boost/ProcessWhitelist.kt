/*
 * Decides which packages cleaning skips: those in a private set, or system processes with
 * phone-related or android-prefixed names.
 */
package com.poc.cleansdk.boost

object ProcessWhitelist {

    private val processes = HashSet<String>()

    fun isWhitelisted(process: String): Boolean {
        return processes.contains(process)
    }

    fun isProtectedProcess(process: String, isSysProcess: Boolean): Boolean {
        // For example, a system process named "Android.process.media" is protected, but a
        // non-system "com.x.phone" is not.
        return isSysProcess && (process.contains("dialer")
                || process.contains("phone") || process.contains("contacts")
                || process.startsWith("android", true))
    }
}
