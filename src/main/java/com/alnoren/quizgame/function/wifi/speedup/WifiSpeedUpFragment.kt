/*
 * Runs a Wi-Fi speed-up screen: a Lottie animation plays, then a list grows by one step every 1.6
 * seconds, then an interstitial ad is shown and a result panel gives a random speed. onViewCreated
 * sets up the views, starts the animation and loads both ads. When the animation ends, the
 * SpeedUpTicker is posted on a main-thread handler and calls nextStep until the steps run out.
 * showResult runs twice, first to show the ad and then from the ad's callback to reveal the
 * result. The item list is shared with the adapter, several flags track progress, and the view
 * cache is cleared in onDestroyView.
 */
package com.alnoren.quizgame.function.wifi.speedup

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.ad.helper.AdController
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.function.wifi.WifiExitHelper
import com.alnoren.quizgame.function.wifi.data.WifiSpeedDataSource
import com.alnoren.quizgame.statistics.EventTracker
import com.ex.utils.DeviceInfo
import com.alnoren.quizgame.utils.WifiUtil
import java.util.Random

class WifiSpeedUpFragment : BaseAppFragment() {

    /**
     * Caches views by id for the current view hierarchy; it is emptied in onDestroyView so a
     * recreated view never gets views from the old one.
     */
    private val viewCache = HashMap<Int, View>()
    private val adHelper = AdController(13)
    private val nativeAdHelper = NativeAdHelper(14)
    /**
     * The adapter holds this same list, so each change here must be followed by a notify call on
     * the adapter.
     */
    private val speedItems = mutableListOf<WifiSpeedUpAdapter.WifiSpeedItem>()
    private val adapter = WifiSpeedUpAdapter(speedItems)
    private val ticker = SpeedUpTicker()
    /**
     * Main-looper handler, so the ticker's list updates run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * True from startScanAnimation until the animation is cancelled or the result is shown; it
     * decides what the back button does.
     */
    private var scanning = false
    /**
     * Guards the duration event, since showResult runs once before and once after the ad.
     */
    private var resultLogged = false
    private var adShown = false
    /**
     * Index into WifiSpeedDataSource.speedSteps() of the next step to add; it goes one past the
     * end to trigger the result.
     */
    private var stepIndex = 0
    private var startTime = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.xtwxgr.dragonwifiassistant.R.layout.fragment_wifi_speed_up, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val lottie = getCachedView(R.id.lottie_speed_up) as LottieAnimationView
        lottie.cancelAnimation()
        // Removes pending ticks so nextStep never runs against a destroyed view.
        handler.removeCallbacks(ticker)
        clearCaches()
    }

    fun clearCaches() {
        viewCache.clear()
    }

    /**
     * Looks the id up in the current root view on first use and stores only non-null hits; it
     * returns null when there is no view yet, and the callers' non-null casts then throw.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        startScanAnimation()
        loadAds()
    }

    private fun initViews() {
        val wifiName = getCachedView(R.id.tv_wifi_name) as TextView
        wifiName.text = WifiUtil.getConnectedSsid()

        val recyclerView = getCachedView(R.id.rv_speed_up_process) as RecyclerView
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        val lottie = getCachedView(R.id.lottie_speed_up) as LottieAnimationView
        lottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
            // Only after the animation ends is the step list shown, and the first tick is posted
            // at once, with no delay.
            override fun onAnimationEnd(animation: Animator) {
                val animLayout = getCachedView(R.id.fl_function_prepare) as FrameLayout
                animLayout.visibility = View.GONE
                val contentLayout = getCachedView(R.id.cl_function_container) as ConstraintLayout
                contentLayout.visibility = View.VISIBLE
                handler.post(ticker)
            }
        })
    }

    private fun loadAds() {
        activity?.let {
            adHelper.loadAd(it)
            nativeAdHelper.loadAd(it)
        }
    }

    private fun startScanAnimation() {
        scanning = true
        startTime = System.currentTimeMillis()
        val lottie = getCachedView(R.id.lottie_speed_up) as LottieAnimationView
        lottie.playAnimation()
    }

    private fun stopScanAnimation() {
        val lottie = getCachedView(R.id.lottie_speed_up) as LottieAnimationView
        lottie.cancelAnimation()
        scanning = false
    }

    private fun nextStep() {
        val steps = WifiSpeedDataSource.speedSteps()
        // Any index outside the list, including the one just past the end, leads to the result
        // instead of a new item.
        if (stepIndex !in steps.indices) {
            showResult()
        } else {
            addSpeedItem(steps[stepIndex])
        }
        stepIndex++
    }

    // One extra tick past the last step lets nextStep() show the result.
    private fun hasMoreSteps(): Boolean {
        // With three steps, the tick that sets stepIndex to 3 sees true here, so one more tick
        // runs; that tick shows the result, sets it to 4, and the ticker stops.
        return stepIndex <= WifiSpeedDataSource.speedSteps().size
    }

    private fun addSpeedItem(speed: List<Int>) {
        // Each step is read as a pair, and its first two values become the item's fields; a step
        // with fewer than two elements throws.
        val item = WifiSpeedUpAdapter.WifiSpeedItem(speed[0], speed[1])
        val oldSize = speedItems.size
        // Marks the previous row finished before the new row is appended, so only the newest row
        // is left unfinished.
        if (oldSize > 0) {
            val lastIndex = oldSize - 1
            val lastItem = speedItems[lastIndex]
            lastItem.markFinished(true)
            adapter.notifyItemChanged(lastIndex)
        }
        speedItems.add(item)
        adapter.notifyItemInserted(oldSize)
    }

    // The first call shows the interstitial ad, whose callback calls this again to show the result.
    private fun showResult() {
        scanning = false
        if (!resultLogged) {
            resultLogged = true
            // The measured time runs from startScanAnimation to the first showResult call,
            // covering both the animation and all step ticks.
            val spentTime = System.currentTimeMillis() - startTime
            EventTracker.uploadFunctionDuration(1, null, spentTime)
        }
        if (!adShown) {
            adShown = true
            showInterstitialAd()
        } else {
            val resultSpeed = getCachedView(R.id.tv_speed_result) as TextView
            resultSpeed.text = randomSpeedValue()

            val contentLayout = getCachedView(R.id.cl_function_container) as ConstraintLayout
            contentLayout.visibility = View.GONE

            val resultLayout = getCachedView(R.id.cl_result_container) as ConstraintLayout
            resultLayout.visibility = View.VISIBLE
            resultLayout.alpha = 0f
            // The result panel starts 200 dp low and transparent, then slides up while fading in
            // over 300 ms.
            resultLayout.translationY = DeviceInfo.dpToPxInt(200).toFloat()
            resultLayout.animate()
                .setDuration(300L)
                .alpha(1f)
                .translationY(0f)
                .start()
            EventTracker.uploadResultShow(1)
        }
    }

    private fun showInterstitialAd() {
        activity?.let {
            adHelper.showAd(it) {
                // Inside the ad callback, it is still the activity; the native ad goes into the
                // container in the activity's layout before the second showResult call reveals the
                // result.
                nativeAdHelper.showNativeAd(it, it.findViewById<NativeAdContainer>(R.id.nac_ad_container))
                showResult()
            }
        }
    }

    private fun randomSpeedValue(): String {
        // nextInt(25) yields 0 to 24, so the shown value lies between 15 and 39.
        return (Random().nextInt(25) + 15).toString()
    }

    override fun onBackPressed(): Boolean {
        // While scanning, back only cancels the animation and clears the flag, so a second press
        // is needed to reach WifiExitHelper; true is returned either way, consuming the press.
        if (scanning) {
            stopScanAnimation()
        } else {
            WifiExitHelper.onBackPressed(this)
        }
        return true
    }

    private inner class SpeedUpTicker : Runnable {
        override fun run() {
            nextStep()
            if (hasMoreSteps()) {
                // Reposts itself every 1600 ms until hasMoreSteps is false; with three steps it
                // runs four times, at 0, 1.6, 3.2 and 4.8 seconds.
                handler.postDelayed(this, 1600L)
            }
        }
    }
}
