/*
 * Holds an optional name. Both setters accept a value and do nothing with it.
 */
package com.poc.cleansdk.boost

open class NamedItem {
    var name: String? = null

    fun setSelected(selected: Boolean){}

    fun setLabel(label: String?){}
}
