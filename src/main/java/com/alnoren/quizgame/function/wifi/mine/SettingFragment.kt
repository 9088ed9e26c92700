/*
 * Shows a settings screen inside the app's base fragment. Once the view exists, it moves the top
 * guideline below the status bar when immersive display is supported, wires the back icon to
 * goBack, and records one page-show event each time the view is created.
 */
package com.alnoren.quizgame.function.wifi.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.Guideline
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.statistic.PageTracker
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.utils.StatusBarUtil

class SettingFragment : BaseAppFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(cn.jiguang.sdk.R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        PageTracker.trackPageShow()
    }

    private fun initViews() {
        activity?.let {
            // Content draws under the status bar only in immersive mode, so only then is the
            // guideline begin set to the bar height; otherwise the layout's own offset stays.
            if (StatusBarUtil.isImmersiveSupported(it)) {
                val statusBarHeight = StatusBarUtil.getStatusBarHeight(it)
                requireView().findViewById<Guideline>(R.id.guideline_status_bar)
                    .setGuidelineBegin(statusBarHeight)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_btn_back)
            .setOnClickListener {
                goBack()
            }
    }
}
