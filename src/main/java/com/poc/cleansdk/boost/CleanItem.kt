/*
 * Abstract base for clean entries, built with an ItemType.
 */
package com.poc.cleansdk.boost

abstract class CleanItem(type: ItemType) {

    fun setLabel(label: String?) {

    }
}
