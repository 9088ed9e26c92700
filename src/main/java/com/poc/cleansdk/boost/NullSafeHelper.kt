package com.poc.cleansdk.boost

object NullSafeHelper {
    //
    // Null-safe helpers for comparing two nullable objects:
    // call hasNull(o1, o2) first, and use compareNullable(o1, o2) only when it returned true.
    //

    fun hasNull(o1: Any?, o2: Any?): Boolean {
        return null == o1 || null == o2
    }

    fun compareNullable(o1: Any?, o2: Any?): Int {
        // A null value sorts after any non-null value.
        if (null == o1 && null == o2) {
            return 0
        } else if (null == o1) {
            return 1
        } else if (null == o2) {
            return -1
        } else {
            throw IllegalStateException("At least one of the them must be null! Otherwise can't entry this method!")
        }
    }
}
