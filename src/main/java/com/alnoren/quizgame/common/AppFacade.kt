/*
 * Contract through which shared code reads app-wide settings, including the ordered dialog class
 * list that BaseDialog turns into priorities.
 */
package com.alnoren.quizgame.common

import com.alnoren.quizgame.common.dialog.BaseDialog
import kotlin.reflect.KClass

interface AppFacade {

    fun isLoggedIn(): Boolean

    fun isDebugEnabled(): Boolean

    fun getAppId(): String

    fun getProcessName(): String

    fun getDialogPriorities(): Array<KClass<out BaseDialog<*>>>
}
