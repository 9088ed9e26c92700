/*
 * The setters only store texts and an action. onCreate copies them into the views once, so the
 * setters must be called before the dialog is first shown. A text that is never set stays null,
 * which leaves its TextView empty.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.xtwxgr.dragonwifiassistant.R

/** A plain message dialog: title, content, a tip line and one button. */
class QuizSimpleDialog(
    activity: Activity,
    val userId: String,
    facade: String
) : BaseDialog<QuizSimpleDialog>(activity, facade) {

    private var title: String? = null
    private var content: String? = null
    private var tip: String? = null
    @StringRes private var positiveText = 0
    /**
     * With no setPositiveButton call, the button only dismisses.
     */
    private var positiveAction: (Dialog) -> Unit = { it.dismiss() }

    override fun isFullScreen() = false

    fun setTitleText(text: String) {
        title = text
    }

    fun setContentText(text: String) {
        content = text
    }

    fun setTipText(text: String) {
        tip = text
    }

    fun setPositiveButton(@StringRes text: Int, action: (Dialog) -> Unit) {
        positiveText = text
        positiveAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quiz_simple)
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_dialog_content).text = content
        findViewById<TextView>(R.id.tv_dialog_tip).text = tip
        val button = findViewById<TextView>(R.id.tv_btn_positive)
        // 0 means no label was given, so the layout's own button text stays.
        if (positiveText != 0) button.setText(positiveText)
        button.setOnClickListener {
            // The flag is set before the action runs, so it holds even for an action that does not
            // dismiss.
            setUserDismissed(true)
            positiveAction(this)
        }
    }
}
