/*
 * Members cover priority ordering, showing, dismissal state and lifecycle teardown, and each
 * dialog is identified by its tag.
 */
package com.alnoren.quizgame.common.dialog

/**
 * A dialog DialogManager queues and shows by priority.
 */
interface ManagedDialog<T> {
    val tag: String
    fun getPriority(): Int
    fun displayNow()
    fun isActivityFinishing(): Boolean
    fun destroyLifecycle()
    fun setDismissing(dismissing: Boolean)
    fun isShowing(): Boolean
}
