/*
 * Runs an animated Wi-Fi security check. A main-thread runnable adds one tip row per second from
 * WifiSpeedDataSource.tipTypes, and one extra tick after the last row starts the result flow.
 * showResult is entered twice: the first call reports elapsed time and asks adController to show
 * an ad, and its callback fills the native ad slot and calls showResult again to reveal the result
 * panel. Back navigation is ignored until the ticks finish, and onDestroy drops any queued tick.
 */
package com.alnoren.quizgame.function.wifi.security

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.statistic.EventTracker
import com.alnoren.quizgame.R
import com.alnoren.quizgame.ad.helper.AdController
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.alnoren.quizgame.function.wifi.data.WifiSpeedDataSource
import com.ex.utils.DeviceInfo

/**
 * Wifi安全检测页面
 */
class WifiSecurityActivity : AppCompatActivity() {

    /**
     * Position of the next entry in tipTypes; a value equal to its size means the next tick shows
     * the result instead of a tip.
     */
    private var tipIndex = 0
    /**
     * False until showResult first runs, so that call goes through the ad and the second one, from
     * the ad callback, reveals the result.
     */
    private var adShown = false

    private val adController = AdController(17)
    private val nativeAdHelper = NativeAdHelper(18)
    private val handler = Handler(Looper.getMainLooper())


    private val tips = ArrayList<WifiSecurityAdapter.SecurityTip>()
    private val adapter = WifiSecurityAdapter(tips)
    private var startTime = 0L
    /**
     * Keeps the duration event to a single report even though showResult runs twice.
     */
    private var durationReported = false

    /**
     * Reposts itself every 1000 ms while ticks remain; the first run is posted without delay from
     * onCreate.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            showNextTip()
            if (hasPendingTips()) {
                handler.postDelayed(this, 1000)
            }
        }
    }


    // One extra tick after the last tip is kept for showing the result
    private fun hasPendingTips(): Boolean {
        val tipTypes = WifiSpeedDataSource.tipTypes()
        // With three tip types, ticks at indices 0 to 2 add rows, index 3 shows the result, and
        // tipIndex then becomes 4, so the runnable stops.
        return tipIndex <= tipTypes.size
    }

    /**
     * Only the newest row keeps its running animation: the previous row is flagged done and
     * rebound before the new row is inserted and scrolled to.
     */
    private fun addTip(type: Int) {
        val tip = WifiSecurityAdapter.SecurityTip(type)
        val index = tips.size
        if (index > 0) {
            val previousIndex = index - 1
            tips[previousIndex].done = true
            adapter.notifyItemChanged(previousIndex)
        }
        tips.add(tip)
        adapter.notifyItemInserted(index)
        findViewById<RecyclerView>(R.id.rv_wifi_security_tips)
            .smoothScrollToPosition(index)
    }

    private fun showNextTip() {
        val tipTypes = WifiSpeedDataSource.tipTypes()
        if (tipIndex in tipTypes.indices) {
            addTip(tipTypes[tipIndex])
        } else {
            showResult()
        }
        // Incremented after the result tick too, which is what makes hasPendingTips turn false.
        tipIndex++
    }

    private fun loadAndShowAd() {
        adController.showAd(this) {
            findViewById<NativeAdContainer>(R.id.nac_ad_container)
                .let { nativeAdHelper.showNativeAd(this@WifiSecurityActivity, it) }
            // Second entry into showResult; adShown is already true, so it takes the reveal
            // branch.
            showResult()
        }
    }

    private fun showResult() {
        if (!durationReported) {
            durationReported = true
            val duration = System.currentTimeMillis() - startTime
            EventTracker.trackDuration(3, null, duration)
        }
        if (!adShown) {
            adShown = true
            loadAndShowAd()
        } else {
            findViewById<ImageView>(R.id.iv_btn_back)
                .visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_function_label)
                .visibility = View.VISIBLE
            findViewById<Group>(R.id.group_function)
                .visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_result_container)
                .apply {
                    visibility = View.VISIBLE
                    alpha = 0f
                    translationY = DeviceInfo.dpToPxInt(200).toFloat()
                    animate().setDuration(300)
                        .alpha(1f)
                        .translationY(0f)
                        .start()
                }
            EventTracker.trackShow(3)
        }
    }

    private fun initViews() {
        if (StatusBarUtil.isImmersiveSupported(this)) {
            StatusBarUtil.getStatusBarHeight(this)
                .let { statusBarHeight -> findViewById<Guideline>(R.id.guideline_status_bar).setGuidelineBegin(statusBarHeight) }
        }
        findViewById<ImageView>(R.id.iv_btn_back)
            .setOnClickListener {
                finish()
                EventTracker.trackEvent(3, null, 1)
            }
        findViewById<RecyclerView>(R.id.rv_wifi_security_tips).apply {
            adapter = this@WifiSecurityActivity.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    override fun onBackPressed() {
        // While tips are still pending the press is swallowed, so the system back action cannot
        // leave the check midway.
        if (!hasPendingTips()) {
            super.onBackPressed()
            EventTracker.trackEvent(3, null, 2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(com.xtwxgr.dragonwifiassistant.R.layout.activity_wifi_security)
        initViews()
        startTime = System.currentTimeMillis()
        handler.post(tickRunnable)
        adController.loadAd(this)
        nativeAdHelper.loadAd(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes queued ticks so the runnable does not touch views after the activity is gone.
        handler.removeCallbacks(tickRunnable)
    }
}
