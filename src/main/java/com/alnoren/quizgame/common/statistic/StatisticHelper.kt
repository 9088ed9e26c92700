/*
 * Funnels every statistics event through upload, which turns each field into a string, with null
 * as empty. Each event is sent at once or queued until start. init stores the protocol and
 * function ids that every send passes to the SDK, so it should run before start flushes the queue.
 * The enabled flag is checked only at send time, so queued events that go out while it is off are
 * dropped, not kept.
 */
package com.alnoren.quizgame.common.statistic

import com.alnoren.quizgame.common.AppState
import com.cs.statistic.StatisticsManager

/**
 * The app's one way to the statistics SDK. Events raised before start() (the SDK is set up only
 * once the user agreement is accepted) wait and go out at start; while disabled nothing goes out.
 */
object StatisticHelper {

    private var protocol = 0
    private var funId = 0
    private var enabled = false
    private var started = false
    /**
     * Events raised before start, in arrival order; cleared once start has sent them.
     */
    private val pending = ArrayList<Pair<String, List<String>>>()

    fun init(protocol: Int, funId: Int) {
        this.protocol = protocol
        this.funId = funId
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @Synchronized
    fun start() {
        // start and upload hold the same object lock, so no event can be queued between the flush
        // and started being set.
        started = true
        pending.forEach { send(it.first, it.second) }
        pending.clear()
    }

    /** The one upload entry: an operation name and its fields. */
    @Synchronized
    fun upload(operation: String, vararg fields: Any?) {
        val values = fields.map { it?.toString() ?: "" }
        if (started) send(operation, values) else pending.add(operation to values)
    }

    private fun send(operation: String, fields: List<String>) {
        if (enabled) {
            StatisticsManager.getInstance(AppState.getContext()).uploadStaticData(protocol, funId, operation, fields)
        }
    }

    fun uploadCloseButtonShow(type: String) = upload("close_button_show", type)
    fun uploadCloseClick(type: String) = upload("close_click", type)
    fun uploadSignDialogShow(type: String) = upload("sign_dialog_show", type)
    fun uploadSignResultShow(type: String) = upload("sign_result_show", type)
    fun uploadSignResultConfirm(type: String) = upload("sign_result_confirm", type)
    fun uploadSignRewardObtained(type: Int) = upload("sign_reward_obtained", type)
}
