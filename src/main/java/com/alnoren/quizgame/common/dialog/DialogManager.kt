/*
 * Shows queued dialogs one at a time. show displays a dialog at once when nothing tracked is
 * showing or when it is called direct, and otherwise adds it to a TreeSet ordered by priority,
 * then by queue order. Each dismiss brings up the next pending dialog once no tracked dialog is
 * still showing.
 */
package com.alnoren.quizgame.common.dialog

import java.util.TreeSet
import java.util.WeakHashMap

/**
 * 统一管理dialog弹出优先级
 */
object DialogManager {

    // 正在显示的弹窗，直接调用弹窗显示的也会添加到这
    private val showingDialogs = ArrayList<ManagedDialog<*>>()

    // 等待显示的弹窗，一个时刻只有一个被显示
    private var pendingDialogs: TreeSet<ManagedDialog<*>> = TreeSet(DialogPriorityComparator)

    // 入队顺序：同优先级的弹窗按先后显示
    private val queueOrder = WeakHashMap<ManagedDialog<*>, Long>()
    /**
     * Increases by one for each dialog newly entered into queueOrder. It gives each queued dialog
     * a sequence number for ties.
     */
    private var queuedCount = 0L

    /**
     * When this returns true for a dialog, show drops that dialog without displaying it.
     */
    private var interceptor: ((ManagedDialog<*>) -> Boolean)? = null

    /**
     * Takes the highest-priority, earliest-queued dialog and passes it to show. If that dialog is
     * dropped, show calls back here for the next one.
     */
    private fun showNextPending() {
        if (pendingDialogs.isNotEmpty()) {
            val nextDialog = pendingDialogs.pollFirst()
            pendingDialogs.remove(nextDialog)
            show(nextDialog)
        }
    }

    private fun addShowing(dialog: ManagedDialog<*>) {
        showingDialogs.add(dialog)
    }

    private fun removeShowing(dialog: ManagedDialog<*>) {
        showingDialogs.remove(dialog)
    }

    /**
     * The next queued dialog appears only once no dialog in showingDialogs is showing.
     */
    fun dismiss(dialog: ManagedDialog<*>) {
        // Closing the platform dialog first means hasShowing no longer counts it when deciding
        // whether to advance the queue.
        dialog.destroyLifecycle()
        removeShowing(dialog)
        if (!hasShowing()) {
            showNextPending()
        }
    }

    /**
     * @param tag 如果传null则关闭所有弹出dialog
     */
    fun dismissByTag(tag: Any?) {
        // Matches are collected and removed after the loop so showingDialogs is not changed while
        // it is being iterated.
        val removes = mutableListOf<ManagedDialog<*>>()
        for (dialog in showingDialogs) {
            if (tag == null || dialog.tag == tag) {
                if (dialog.isShowing()) {
                    try {
                        dialog.setDismissing(true)
                        // An exception from one dialog is swallowed so the remaining matches are
                        // still closed and removed.
                        dialog.destroyLifecycle()
                    } catch (e: Exception) {
                    }
                    removes.add(dialog)
                }
            }
        }
        showingDialogs.removeAll(removes)
        // Pending dialogs with the same tag are dropped too, or every pending dialog when the tag
        // is null.
        pendingDialogs.removeAll(ShowTagFilter(tag))
        showNextPending()
    }

    /**
     * Compares exact runtime classes, so a subclass of dialogClass does not match.
     */
    fun isShowing(dialogClass: Class<*>): Boolean {
        for (dialog in showingDialogs) {
            if (dialog.javaClass == dialogClass) {
                return true
            }
        }
        return false
    }

    fun show(dialog: ManagedDialog<*>, direct: Boolean = false) {
        if (hasShowing() && !direct) {
            // getOrPut keeps the first sequence number, so a dialog queued again keeps its place.
            // For example, if A gets 0 and B gets 1 at equal priority, A shows first.
            queueOrder.getOrPut(dialog) { queuedCount++ }
            pendingDialogs.add(dialog)
        } else {
            // A dialog refused here is not kept. The queue moves straight to the next pending
            // dialog.
            if (dialog.isActivityFinishing() || interceptor?.invoke(dialog) == true) {
                if (direct) {
                    throw IllegalStateException(
                        "direct dialog can't show，isActivityFinishing = ${dialog.isActivityFinishing()}，" +
                            "intercept = ${interceptor?.invoke(dialog)}"
                    )
                }
                showNextPending()
            } else {
                dialog.displayNow()
                addShowing(dialog)
            }
        }
    }

    fun hasShowing(): Boolean {
        // A tracked dialog counts only while it reports showing, so one closed without going
        // through dismiss does not block the queue.
        return showingDialogs.any { it.isShowing() }
    }

    private class ShowTagFilter(private val tag: Any?) : (ManagedDialog<*>) -> Boolean {
        override fun invoke(dialog: ManagedDialog<*>) = tag == null || dialog.tag == tag
    }

    /**
     * getPriority is called on every comparison. For priorities 3 and 1 the result is negative, so
     * 3 sorts first. Because TreeSet drops any element that compares equal to one already present,
     * each queued dialog needs its own queueOrder number.
     */
    private object DialogPriorityComparator : kotlin.Comparator<ManagedDialog<*>> {
        /**
         * Reversed so the higher priority sorts first. Equal priorities keep the order they were
         * queued in, so the TreeSet keeps both.
         */
        override fun compare(a: ManagedDialog<*>, b: ManagedDialog<*>) = b.getPriority().compareTo(a.getPriority())
            .takeIf { it != 0 } ?: compareValues(queueOrder[a], queueOrder[b])
    }
}
