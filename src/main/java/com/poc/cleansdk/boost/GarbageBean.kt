/*
 * One typed group of items with a total size, a selection flag and an optional list.
 */
package com.poc.cleansdk.boost

data class GarbageBean(
    val type: Int,
    var size: Long = 0,
    var selected: Boolean = false,
    var list: ArrayList<GarbageItemBean>? = null
)
