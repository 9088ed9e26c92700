/*
 * Accepts a file name only when it is one or more ASCII digits, such as "123". The directory is
 * ignored, and "" or "12a" fail.
 */
package com.poc.cleansdk.boost

import java.io.File
import java.io.FilenameFilter
import java.util.regex.Pattern

class NumericFileFilter: FilenameFilter {
    private val pattern: Pattern

    override fun accept(dir: File, filename: String): Boolean {
        return pattern.matcher(filename).matches()
    }

    init {
        // Matches names made only of digits.
        pattern = Pattern.compile("^[0-9]+$")
    }

}
