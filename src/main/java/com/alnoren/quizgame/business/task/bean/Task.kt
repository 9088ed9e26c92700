/*
 * Only status can change after creation, and only from within this module through setStatus, which
 * TaskRepository uses to update held objects in place.
 */
package com.alnoren.quizgame.business.task.bean

/** A daily task as the server has it: type 1 sign-in, 2 red packet, 3 three meals; status 1 open, 2 done. */
class Task {
    private var group: Int = 0
    private var type: Int = 0
    private var status: Int = 0
    private var video: Boolean = false

    fun getGroup(): Int = group

    fun getType(): Int = type

    fun getStatus(): Int = status

    internal fun setStatus(value: Int) {
        status = value
    }

    fun isVideoTask(): Boolean = video
}
