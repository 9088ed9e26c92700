/*
 * check shows the red packet dialog when the task exists, its status is 1 and the config's canShow
 * allows it.
 */
package com.alnoren.quizgame.reward.popup

import android.app.Activity
import com.alnoren.quizgame.business.redpacket.RedPacketDialogFactory
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean

/** The main page's popups: the daily red packet while its task (group 0, type 2) is open and config 1136 allows it. */
class PopupChecker {

    fun check(activity: Activity, tag: String) {
        // With no task, the config is not read and no dialog is shown.
        val task = TaskRepository.INSTANCE.getTask(0, 2) ?: return
        // The cast fails if config 1136 is not a WifiAdConfigBean.
        val config = ConfigManager.getInstance().getConfigBean(1136) as WifiAdConfigBean
        if (task.getStatus() == 1 && config.canShow()) {
            RedPacketDialogFactory().create(activity, tag, "1", true).show()
        }
    }
}
