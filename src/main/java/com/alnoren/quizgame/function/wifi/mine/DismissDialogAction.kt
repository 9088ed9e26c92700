/*
 * Reusable dialog button action that closes the dialog, then records the click.
 */
package com.alnoren.quizgame.function.wifi.mine

import android.app.Dialog
import com.alnoren.quizgame.statistic.DialogTracker

internal object DismissDialogAction : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
        DialogTracker.trackClick()
    }

}
