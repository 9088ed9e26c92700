/*
 * One shared instance records scheduled task numbers, each once and in first-scheduled order, and
 * a started flag; both methods lock the instance, so calls from any thread are serialized.
 */
package com.alnoren.quizgame

/**
 * Numbered background tasks: [scheduleTask] queues one, and queued tasks are due once [start]
 * has run (after the SDKs are set up).
 */
class ScheduleTaskManager private constructor() {

    private val scheduled = LinkedHashSet<Int>()
    private var started = false

    @Synchronized
    fun start() {
        started = true
    }

    @Synchronized
    fun scheduleTask(type: Int) {
        scheduled.add(type)
    }

    companion object {
        private val instance = ScheduleTaskManager()

        @JvmStatic
        fun getInstance(): ScheduleTaskManager = instance
    }
}
