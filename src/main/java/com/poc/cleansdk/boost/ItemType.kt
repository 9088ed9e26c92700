/*
 * Tells top-level clean items apart from their sub-items.
 */
package com.poc.cleansdk.boost

enum class ItemType {
    /**
     * 清理项
     */
    ITEM,

    /**
     * 子项
     */
    SUB_ITEM
}
