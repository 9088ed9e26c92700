/*
 * Holds process fields with sentinel defaults such as -1, -99 and an empty name. The three setters
 * discard their values.
 */
package com.poc.cleansdk.boost

class ProcessRecord {
    var pid = -1
    var name = ""
    var priority = -1
    var importance = -99
    var rank = -99
    var pkgList: Array<String>? = null
    fun setFlags(flags: Int) {

    }

    fun setIconName(name: String?) {

    }

    fun setSize(size: Int) {

    }
}
