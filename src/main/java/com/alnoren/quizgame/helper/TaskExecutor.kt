/*
 * Reports busy whenever DialogManager says a dialog is showing.
 */
package com.alnoren.quizgame.helper

import com.alnoren.quizgame.common.dialog.DialogManager

/** Task actions wait while another dialog is up, so two task dialogs never stack. */
object TaskExecutor {
    fun isBusy(): Boolean = DialogManager.hasShowing()
}
