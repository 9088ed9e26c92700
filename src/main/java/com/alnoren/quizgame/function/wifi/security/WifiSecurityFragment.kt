/*
 * Fragment form of the Wi-Fi security check. A main-thread runnable adds one tip row per second
 * from WifiSpeedDataSource.tipTypes and, one tick after the last row, starts the result flow.
 * showResult runs twice: first it reports elapsed time and asks adController to show an ad, then,
 * from the ad callback, it swaps the function container for the result panel. Ads load through the
 * host activity, and back presses are consumed until the ticks finish, after which WifiExitHelper
 * handles them.
 */
package com.alnoren.quizgame.function.wifi.security

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.statistic.EventTracker
import com.alnoren.quizgame.R
import com.alnoren.quizgame.ad.helper.AdController
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.function.wifi.WifiExitHelper
import com.alnoren.quizgame.function.wifi.data.WifiSpeedDataSource
import com.ex.utils.DeviceInfo

class WifiSecurityFragment : BaseAppFragment() {

    private var tipIndex = 0
    private var adShown = false

    private val adController = AdController(17)
    private val nativeAdHelper = NativeAdHelper(18)

    private val tips = ArrayList<WifiSecurityAdapter.SecurityTip>()
    private val adapter = WifiSecurityAdapter(tips)
    private val handler = Handler(Looper.getMainLooper())
    private var startTime = 0L
    private var durationReported = false

    /**
     * Reposts every 1000 ms while hasPendingTips holds; with three tip types it runs four times,
     * the last one showing the result.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            showNextTip()
            if (hasPendingTips()) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Always returns true, so the host never applies its own back handling; while tips are pending
     * the press does nothing at all.
     */
    override fun onBackPressed(): Boolean {
        if (!hasPendingTips()) {
            WifiExitHelper.onBackPressed(this)
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.xtwxgr.dragonwifiassistant.R.layout.fragment_wifi_security, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTipList()
        startTime = System.currentTimeMillis()
        // startTime is taken just before the first tick so the reported duration covers the whole
        // check.
        handler.post(tickRunnable)
        initAds()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ticks call requireView, so they are removed together with the view rather than waiting
        // for onDestroy.
        handler.removeCallbacks(tickRunnable)
    }

    private fun loadAndShowAd() {
        // When detached, returns without showing the ad or calling showResult again.
        val activity = activity ?: return
        adController.showAd(activity) {
            // The native ad slot is looked up in the activity's view hierarchy, not in this
            // fragment's view.
            activity.findViewById<NativeAdContainer>(R.id.nac_ad_container)
                .let { nativeAdHelper.showNativeAd(activity, it) }
            showResult()
        }
    }

    private fun initAds() {
        activity?.let {
            adController.loadAd(it)
            nativeAdHelper.loadAd(it)
        }
    }

    private fun showNextTip() {
        val tipTypes = WifiSpeedDataSource.tipTypes()
        if (tipIndex in tipTypes.indices) {
            addTip(tipTypes[tipIndex])
        } else {
            showResult()
        }
        // Also incremented on the result tick, which is what makes hasPendingTips turn false.
        tipIndex++
    }

    // One extra tick after the last tip is kept for showing the result
    private fun hasPendingTips(): Boolean {
        val tipTypes = WifiSpeedDataSource.tipTypes()
        return tipIndex <= tipTypes.size
    }

    private fun initTipList() {
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_security_tips).apply {
            adapter = this@WifiSecurityFragment.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Flags the previous row done and rebinds it before inserting the new row, so only the newest
     * row animates.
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
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_security_tips)
            .smoothScrollToPosition(index)
    }

    private fun showResult() {
        if (!durationReported) {
            durationReported = true
            val duration = System.currentTimeMillis() - startTime
            EventTracker.trackDuration(3, null, duration)
        }
        // The second call, from the ad callback, lands in the else branch with adShown true;
        // durationReported above keeps the duration event to one report.
        if (!adShown) {
            adShown = true
            loadAndShowAd()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_function_container)
                .visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_result_container)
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
}
