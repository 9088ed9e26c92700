/*
 * Lists the dialog classes that take part in priority ordering.
 */
package com.alnoren.quizgame.popup.priority

import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRedPackageDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignResultDialog
import kotlin.reflect.KClass

/**
 * The queued dialogs, highest priority first: the new-user flow before the daily sign-in.
 */
object DialogPriority {
    /**
     * The order is the rank, with index 0 highest. The new-user envelope dialogs come before the
     * new-user sign-in ones, and SignInDialog is last. A new dialog must be inserted at its rank.
     */
    fun getDialogClasses(): Array<KClass<out BaseDialog<*>>> = arrayOf(
        NewUserEnvelopeDialog::class,
        NewUserEnvelopeResultDialog::class,
        NewUserSignInDialog::class,
        NewUserSignRedPackageDialog::class,
        NewUserSignResultDialog::class,
        SignInDialog::class
    )
}
