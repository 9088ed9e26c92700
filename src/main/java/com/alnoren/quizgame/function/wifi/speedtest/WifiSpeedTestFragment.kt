/*
 * Drives a Wi-Fi speed test screen: it checks that Wi-Fi is connected, starts the test in
 * WifiSpeedTestModel, and moves the display from delay to download to upload as the model's
 * LiveData results arrive. After the upload finishes, it switches to a result panel. The flags
 * isTesting, showingResult and adShown are shared by the button handlers, the Wi-Fi state listener
 * and the observers, and they decide what the back button and buttons do. Every view update needs
 * viewActive to be true, so it is set before any listener or observer is wired.
 */
package com.alnoren.quizgame.function.wifi.speedtest

import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieDrawable
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.ad.helper.AdController
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.common.utils.StatusBarUtil
import com.alnoren.quizgame.function.wifi.WifiExitHelper
import com.alnoren.quizgame.function.wifi.WifiStateManager
import com.alnoren.quizgame.function.wifi.WifiStateManager.WifiStateCallback
import com.alnoren.quizgame.statistics.Analytics
import com.ex.utils.DeviceInfo
import com.alnoren.quizgame.utils.WifiUtil
import kotlinx.android.synthetic.main.fragment_wifi_speed_test.*
import java.text.DecimalFormat
import com.xtwxgr.dragonwifiassistant.R

class WifiSpeedTestFragment : BaseAppFragment() {

    companion object {
        /**
         * Optional '#' digits drop zeros and group by thousands, so 12345.678 becomes "12,345.68"
         * and 5.0 becomes "5".
         */
        private val speedFormat = DecimalFormat("###,###,###.##")

        /**
         * Phase codes for the update*View methods: START clears and hides the values, TESTING
         * shows progress, DONE shows the final value.
         */
        private const val STATE_START = 0
        private const val STATE_TESTING = 1
        private const val STATE_DONE = 2
    }

    /**
     * loadAd is called when the view is created, and showAd is called in loadAd(); its completion
     * callback shows the result panel.
     */
    private val adLoader = AdController(15)

    private val adShowHelper = NativeAdHelper(16)

    /**
     * Cached result strings, reset to null by the START branches; downloadSpeed and downloadUnit
     * also fill the result panel.
     */
    private var delayText: String? = null
    private var downloadSpeed: String? = null
    private var downloadUnit: String? = null
    private var uploadSpeed: String? = null
    private var uploadUnit: String? = null

    /**
     * Text shown over the Lottie view, and the asset now playing (null when stopped);
     * updateAnimation compares the two asset names so it does not restart the animation.
     */
    private var animatorSpeedText: String? = null
    private var currentAnimation: String? = null

    // 测速开始时间，用于统计测速总时长
    private var testStartTime: Long = 0L
    /**
     * Set once, so only the first finished test in this fragment instance reports a duration.
     */
    private var durationRecorded = false

    /**
     * True only between onViewCreated and onDestroyView; refreshViews and updateButtons return
     * early when it is false, so late callbacks cannot touch synthetic views that are gone.
     */
    private var viewActive = false
    /**
     * isTesting picks which button shows; showingResult makes back return to the start panel;
     * adShown sends the first result through the ad first.
     */
    private var isTesting = false
    private var showingResult = false
    private var adShown = false

    private val viewModel by viewModels<WifiSpeedTestModel>()
    /**
     * A disconnect aborts only a running test; any other network or Wi-Fi change just refreshes
     * the start button label and visibility.
     */
    private val wifiStateListener = object : WifiStateCallback {

        override fun onNetworkStateChanged(state: NetworkInfo.State) {
            if (state == NetworkInfo.State.DISCONNECTED) {
                if (isTesting) {
                    onNetworkError()
                }
            } else {
                updateButtons()
            }
        }

        override fun onWifiEnabled() {
            updateButtons()
        }

        override fun onWifiDisabled() {
            updateButtons()
        }
    }

    /**
     * Always consumes the back press: during a test or on the result panel it resets to the start
     * panel, otherwise WifiExitHelper handles leaving.
     */
    override fun onBackPressed(): Boolean {
        if (isTesting || showingResult) {
            stopTest()
        } else {
            WifiExitHelper.onBackPressed(this@WifiSpeedTestFragment)
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wifi_speed_test, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewActive = false
        // Removing the listener and stopping the model keep results and state changes from
        // arriving after the views are gone.
        WifiStateManager.WifiStateObserver.removeListener(wifiStateListener)
        viewModel.stopSpeedTest()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before setupListeners, whose refreshViews/updateButtons calls do nothing while
        // viewActive is false.
        viewActive = true
        setupListeners()
        WifiStateManager.WifiStateObserver.addListener(wifiStateListener)
        // The test starts on its own only when already connected, and the ads preload only in that
        // case; otherwise the user taps start.
        if (WifiUtil.isWifiConnected()) {
            startTest()
            adLoader.loadAd(view.context)
            adShowHelper.loadAd(view.context)
        }
    }

    private fun setupListeners() {
        // 添加具有刘海屏的适配
        activity?.also {
            if (StatusBarUtil.hasNotchScreen(it)) {
                val statusBarHeight =
                    StatusBarUtil.getStatusBarHeight(it)
                guideline_top.setGuidelineBegin(statusBarHeight)
            }
        }

        // With Wi-Fi off, the tap only turns it on; onWifiEnabled then relabels the button, and a
        // second tap starts the test, which still checks for a connection.
        tv_btn_start.setOnClickListener {
            if (WifiUtil.isWifiEnabled()) {
                startTest()
            } else {
                WifiUtil.setWifiEnabled(true)
            }
        }
        tv_btn_stop.setOnClickListener {
            stopTest()
        }

        refreshViews()
        updateButtons()

        // A delay result ends the delay phase and opens the download phase, which shows "0" until
        // the first download value arrives.
        viewModel.delayResult.observe(viewLifecycleOwner, Observer<String?> { delay ->
            delayText = delay
            updateDelayView(STATE_DONE)
            updateDownloadView(STATE_TESTING)
        })
        // An error result stops the whole test with a toast, and the remaining fields are ignored.
        viewModel.downloadResult.observe(viewLifecycleOwner, Observer<SpeedTestResult> { result ->
            if (result.isError) {
                onNetworkError()
                return@Observer
            }
            downloadSpeed = speedFormat.format(result.speed)
            downloadUnit = result.unit
            // 预先组合动画播放时的下载速度文案
            animatorSpeedText = downloadSpeed + downloadUnit
            // A finished download hands over to upload; partial results only refresh the live
            // number.
            if (result.isFinished) {
                updateDownloadView(STATE_DONE)
                updateUploadView(STATE_TESTING)
            } else {
                updateDownloadView(STATE_TESTING)
            }
        })
        viewModel.uploadResult.observe(viewLifecycleOwner, Observer<SpeedTestResult> { result ->
            if (result.isError) {
                onNetworkError()
                return@Observer
            }
            uploadSpeed = speedFormat.format(result.speed)
            uploadUnit = result.unit
            // 预先组合动画播放时的上传速度文案
            animatorSpeedText = uploadSpeed + uploadUnit
            // A finished upload ends the test and leads to the result or ad flow.
            if (result.isFinished) {
                updateUploadView(STATE_DONE)
                showSpeedResult()
            } else {
                updateUploadView(STATE_TESTING)
            }
        })
    }

    /**
     * A non-null asset shows the speed text and plays that animation in a loop. Null hides the
     * text and parks the download animation at frame 0, so the idle screen shows a still first
     * frame.
     */
    private fun updateAnimation(animationName: String?) {
        if (animationName != null) {
            tv_animator_speed.apply {
                text = animatorSpeedText
                visibility = View.VISIBLE
            }
            // Progress updates call this repeatedly within one phase; restarting only on a new
            // asset keeps the loop smooth.
            if (currentAnimation != animationName) {
                lav_animator.apply {
                    cancelAnimation()
                    setAnimation(animationName)
                    repeatCount = LottieDrawable.INFINITE
                    playAnimation()
                }
            }
        } else {
            tv_animator_speed.apply {
                text = animatorSpeedText
                visibility = View.GONE
            }
            lav_animator.apply {
                cancelAnimation()
                setAnimation("lottie/speedtest/speed_download.json")
                progress = 0f
            }
        }
        currentAnimation = animationName
    }

    /**
     * STATE_START hides the loading animation and shows an empty delay; TESTING swaps the text for
     * the animation; DONE shows the value and unit.
     */
    private fun updateDelayView(delayState: Int) {
        when (delayState) {
            STATE_START -> {
                delayText = null
                tv_network_daley.apply {
                    text = delayText
                    visibility = View.VISIBLE
                }
                tv_network_daley_unit.visibility = View.GONE
                tv_animator_info.visibility = View.GONE
                lav_network_delay.apply {
                    visibility = View.GONE
                    cancelAnimation()
                }
            }
            STATE_TESTING -> {
                tv_network_daley.visibility = View.GONE
                tv_network_daley_unit.visibility = View.GONE
                lav_network_delay.apply {
                    visibility = View.VISIBLE
                    playAnimation()
                }
            }
            STATE_DONE -> {
                tv_network_daley.apply {
                    text = delayText
                    visibility = View.VISIBLE
                }
                tv_network_daley_unit.visibility = View.VISIBLE
                lav_network_delay.apply {
                    visibility = View.GONE
                    cancelAnimation()
                }
            }
        }
    }

    /**
     * DONE leaves the info text and animation alone, because the upload TESTING step that follows
     * replaces them.
     */
    private fun updateDownloadView(downloadState: Int) {
        when (downloadState) {
            STATE_START -> {
                downloadSpeed = null
                downloadUnit = null
                tv_speed_download.apply {
                    text = downloadSpeed
                    visibility = View.VISIBLE
                }
                tv_speed_download_unit.apply {
                    text = downloadUnit
                    visibility = View.GONE
                }
                tv_animator_info.visibility = View.GONE
            }
            STATE_TESTING -> {
                tv_speed_download.apply {
                    // Right after the delay phase no download value exists yet, so "0" shows
                    // instead of a blank.
                    text = downloadSpeed ?: "0"
                    visibility = View.VISIBLE
                }
                tv_speed_download_unit.apply {
                    text = downloadUnit
                    visibility = View.VISIBLE
                }
                tv_animator_info.apply {
                    setText(R.string.info_testing_download)
                    visibility = View.VISIBLE
                }
                updateAnimation("lottie/speedtest/speed_download.json")
            }
            STATE_DONE -> {
                tv_speed_download.apply {
                    text = downloadSpeed
                    visibility = View.VISIBLE
                }
                tv_speed_download_unit.apply {
                    text = downloadUnit
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Mirrors updateDownloadView, but DONE also shows the finish text and stops the animation,
     * since upload is the last phase.
     */
    private fun updateUploadView(uploadState: Int) {
        when (uploadState) {
            STATE_START -> {
                uploadSpeed = null
                uploadUnit = null
                tv_speed_upload.apply {
                    text = uploadSpeed
                    visibility = View.VISIBLE
                }
                tv_speed_upload_unit.apply {
                    text = uploadUnit
                    visibility = View.GONE
                }
                tv_animator_info.visibility = View.GONE
            }
            STATE_TESTING -> {
                tv_speed_upload.apply {
                    text = uploadSpeed ?: "0"
                    visibility = View.VISIBLE
                }
                tv_speed_upload_unit.apply {
                    text = uploadUnit
                    visibility = View.VISIBLE
                }
                tv_animator_info.apply {
                    setText(R.string.info_testing_upload)
                    visibility = View.VISIBLE
                }
                updateAnimation("lottie/speedtest/speed_upload.json")
            }
            STATE_DONE -> {
                tv_speed_upload.apply {
                    text = uploadSpeed
                    visibility = View.VISIBLE
                }
                tv_speed_upload_unit.apply {
                    text = uploadUnit
                    visibility = View.VISIBLE
                }
                tv_animator_info.apply {
                    setText(R.string.info_test_finish)
                    visibility = View.VISIBLE
                }
                updateAnimation(null)
            }
        }
    }

    /**
     * Returns to the start panel: hides the result container, clears all three readings and stops
     * the animation.
     */
    private fun refreshViews() {
        if (!viewActive) return
        cl_function_container.visibility = View.VISIBLE
        cl_result_container.visibility = View.GONE
        updateDelayView(STATE_START)
        updateDownloadView(STATE_START)
        updateUploadView(STATE_START)
        updateAnimation(null)
    }

    /**
     * Start and stop buttons are shown one at a time based on isTesting; the start label asks the
     * user to enable Wi-Fi when it is off, which matches the click handler's branch.
     */
    private fun updateButtons() {
        if (!viewActive) return
        tv_btn_start.visibility =
                if (isTesting) View.GONE else View.VISIBLE
        tv_btn_stop.visibility =
                if (isTesting) View.VISIBLE else View.GONE
        if (WifiUtil.isWifiEnabled()) {
            tv_btn_start.setText(R.string.start_speed_test)
        } else {
            tv_btn_start.setText(R.string.enable_wifi_first)
        }
    }

    /**
     * The toast comes first, then stopTest resets the model, flags and views to the start panel.
     */
    private fun onNetworkError() {
        showNetworkError()
        stopTest()
    }

    private fun showNetworkError() {
        Toast.makeText(context, R.string.info_network_error_please_retry, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Without a connection only a toast is shown; flags, views and the model stay unchanged.
     */
    private fun startTest() {
        if (!WifiUtil.isWifiConnected()) {
            Toast.makeText(context, R.string.info_please_connect_wifi_first, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Flags are set before refreshViews/updateButtons so the stop button appears and the
        // panels clear for the new run.
        isTesting = true
        showingResult = false
        refreshViews()
        updateButtons()
        // Taken just before the model starts; showSpeedResult subtracts it for the first duration
        // report.
        testStartTime = System.currentTimeMillis()
        updateDelayView(STATE_TESTING)
        viewModel.startSpeedTest()
    }

    /**
     * Also clears showingResult, so the following back press leaves the screen.
     */
    private fun stopTest() {
        // The model is stopped before the flags and views reset, so the screen returns to the idle
        // start state.
        viewModel.stopSpeedTest()
        showingResult = false
        isTesting = false
        refreshViews()
        updateButtons()
    }

    /**
     * Runs twice on the first completed test. The first call records the duration, sets
     * adShown and waits for the ad. The ad callback then calls it again, and that second call
     * fills in and animates the result panel. Later tests show the result at once.
     */
    private fun showSpeedResult() {
        // test finished
        isTesting = false
        // isTesting is cleared first so updateButtons brings back the start button.
        updateButtons()
        // With this set, back returns to the start panel instead of leaving.
        showingResult = true
        // 只统计第一次测速的总时长
        if (!durationRecorded) {
            durationRecorded = true
            val totalTime = System.currentTimeMillis() - testStartTime
            Analytics.recordDuration(2, totalTime)
        }
        // 第一次测速完成时先展示广告，广告回调后再展示结果
        if (!adShown) {
            adShown = true
            loadAd()
            return
        }
        // The result panel shows only the download speed and unit.
        tv_speed_result.text = downloadSpeed
        tv_speed_result_unit.text = downloadUnit

        cl_function_container.visibility = View.GONE

        // The panel starts transparent and 200dp lower, then fades in and slides up to its place
        // over 300 ms.
        cl_result_container.apply {
            visibility = View.VISIBLE
            alpha = 0f
            translationY = DeviceInfo.dpToPx(200f).toFloat()
        }.animate().setDuration(300).alpha(1f).translationY(0f).start()
    }

    /**
     * With no activity attached, nothing is shown, and adShown is already true.
     */
    private fun loadAd() {
        activity?.also { activity ->
            adLoader.showAd(activity) {
                // The native ad goes into the layout's container first, then the repeated
                // showSpeedResult call sees adShown set and shows the result panel.
                adShowHelper.showNativeAd(activity, activity.findViewById<NativeAdContainer>(R.id.nac_ad_container))
                showSpeedResult()
            }
        }
    }
}
