/*
 * The dialog's action takes the pending envelope, if there is one, registers a one-shot listener
 * and only then consumes the envelope. The listener reloads TaskRepository on a consumed event and
 * removes itself. With no pending envelope the action does nothing.
 */
package com.alnoren.quizgame.business.redpacket

import android.app.Activity
import android.app.Dialog
import com.alnoren.quizgame.business.task.TaskRepository
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.reward.envelope.EnvelopeConsumedEvent
import com.alnoren.quizgame.reward.envelope.EnvelopeListEvent
import com.alnoren.quizgame.reward.envelope.EnvelopeListener
import com.alnoren.quizgame.reward.envelope.EnvelopeManager
import com.alnoren.quizgame.reward.envelope.EnvelopeStateEvent

/**
 * Makes the daily red packet the task list opens: opening it uses the next ready envelope, and
 * once the server has credited it the task list reloads so the task's row shows its new state.
 */
class RedPacketDialogFactory {
    fun create(activity: Activity, tag: String, source: String, cancelable: Boolean): Dialog =
        CommonRedPackageDialog(activity, tag) {
            // The listener is added before consumeEnvelope, so a consumed event raised during that
            // call is still caught.
            EnvelopeManager.getPendingEnvelope()?.let { envelope ->
                EnvelopeManager.addListener(object : EnvelopeListener {
                    override fun onEnvelopeConsumed(event: EnvelopeConsumedEvent) {
                        // Removed on the first consumed event it hears, whichever envelope that
                        // was, so one opening triggers at most one reload.
                        EnvelopeManager.removeListener(this)
                        TaskRepository.INSTANCE.load()
                    }
                    override fun onEnvelopeStateChanged(event: EnvelopeStateEvent) {}
                    override fun onEnvelopeListChanged(event: EnvelopeListEvent) {}
                })
                EnvelopeManager.consumeEnvelope(envelope)
            }
        }.apply { setCancelable(cancelable) }
}
