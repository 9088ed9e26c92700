/*
 * Shows the reward rules layout in a dialog that is not full screen and that its close button
 * dismisses.
 */
package com.alnoren.quizgame.function.wifi.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.xtwxgr.dragonwifiassistant.R

/** The reward rules. */
class RuleDialog(activity: Activity, tag: String) : BaseDialog<RuleDialog>(activity, tag) {

    override fun isFullScreen() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rule)
        findViewById<View>(R.id.tv_btn_close).setOnClickListener { dismiss() }
    }
}
