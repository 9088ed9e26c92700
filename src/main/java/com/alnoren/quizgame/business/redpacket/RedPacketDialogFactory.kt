package com.alnoren.quizgame.business.redpacket

import android.app.Activity
import android.app.Dialog
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.dialog.CommonRedPackageDialog

/**
 * Makes the daily red-packet dialog the task list opens; once the packet is used the task list
 * reloads so the task's row shows its new state.
 */
class RedPacketDialogFactory {
    fun create(activity: Activity, tag: String, source: String, cancelable: Boolean): Dialog =
        CommonRedPackageDialog(activity, tag) { TaskRepository.INSTANCE.load() }.apply {
            setCancelable(cancelable)
        }
}
