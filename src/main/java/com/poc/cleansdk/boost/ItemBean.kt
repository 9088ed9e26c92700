package com.poc.cleansdk.boost

import java.util.ArrayList

/**
 * Always passes ItemType.ITEM to CleanItem; no constructor lets callers pick another type.
 */
class ItemBean : CleanItem(ItemType.ITEM) {
    /**
     * Stays zero until a caller assigns it.
     */
    var size: Long = 0L
    var title: String = ""
    enum class SelectionState { NONE_SELECTED, MULT_SELECTED, ALL_SELECTED }

    init {
        // Default selection state and child list are created but not kept
        val selectionState = SelectionState.NONE_SELECTED
        ArrayList<Any>()
    }

    // Subtitles are not stored by this item
    fun setSubtitle(newSubtitle: String) {
    }

    // Checked state is not tracked by this item
    fun setChecked(checked: Boolean) {
    }
}
