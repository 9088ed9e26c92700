/*
 * check shows ThreeMealsDialog when the task exists with status 1; a missing task or any other
 * status shows nothing.
 */
package com.alnoren.quizgame.meal

import android.app.Activity
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.dialog.ThreeMealsDialog

/** Offers the three-meals bonus on the main page while its task (group 0, type 3) is open. */
object ThreeMealsBonusHelper {

    fun check(activity: Activity, userId: String, tag: String, onCash: (Int) -> Unit) {
        val task = TaskRepository.INSTANCE.getTask(0, 3) ?: return
        if (task.getStatus() == 1) {
            // onCash is passed straight to the dialog.
            ThreeMealsDialog(activity, userId, tag, "1", onCash).show()
        }
    }
}
