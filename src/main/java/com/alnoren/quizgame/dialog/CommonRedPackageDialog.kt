/*
 * Full-screen dialog with two buttons. Both buttons mark the dismissal as the user's before
 * closing it, and only Open runs onConsume.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.xtwxgr.dragonwifiassistant.R

/** The red package: Open consumes it (onConsume), Close leaves it. */
class CommonRedPackageDialog(
    activity: Activity,
    tag: String,
    private val onConsume: () -> Unit
) : BaseDialog<CommonRedPackageDialog>(activity, tag) {

    override fun isFullScreen() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_red_package)
        findViewById<View>(R.id.tv_btn_open).setOnClickListener {
            // Runs before the dismissal flag is set and before dismiss, so the consume happens
            // while the dialog is still showing.
            onConsume()
            setUserDismissed(true)
            dismiss()
        }
        findViewById<View>(R.id.tv_btn_close).setOnClickListener {
            setUserDismissed(true)
            dismiss()
        }
    }
}
