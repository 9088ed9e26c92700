package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The spinning indicator dialogs and pages show while a request or an ad is on its way. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs)
