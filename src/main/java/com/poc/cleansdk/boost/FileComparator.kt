package com.poc.cleansdk.boost

import java.io.File
import java.util.Comparator

class FileComparator: Comparator<File> {
    /**
     * Compares two abstract pathnames. Files are ordered before
     * directories, and null entries are ordered last.
     *
     * @param f1
     * @param f2
     * @return A negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     */
    override fun compare(f1: File?, f2: File?): Int {
        // Must come first, as compareNullable throws when neither argument is null.
        if (NullSafeHelper.hasNull(f1, f2)) {
            return NullSafeHelper.compareNullable(f1, f2)
        }
        val isDir1 = f1!!.isDirectory
        val isDir2 = f2!!.isDirectory
        return if (isDir2 && !isDir1) {
            -1
        } else if (isDir1 && !isDir2) {
            1
        } else {
            // Two files or two directories are equal, so a stable sort keeps their input order.
            0
        }
    }
}
