/*
 * Runs the splash screen and decides when to open the main activity. It waits for several stages:
 * the tracker's user-info callback, two config fetches, up to two splash ad slots, the intro
 * animation, and the agreement or permission prompts. Each stage sets its boolean flag and then
 * reaches checkLaunchReady, which records launch statistics once and calls tryEnterMain.
 * tryEnterMain still holds back while an ad is on screen or a permission request is pending. A
 * delayed runnable opens a timeout route after autoEnterDelay. The progress bar is fed both by a
 * background ticker and by fixed steps from each stage. Only the progress state is atomic, because
 * the ticker thread writes to it.
 */
package com.alnoren.quizgame.function.splash

import android.Manifest
import android.animation.Animator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bytedance.msdk.api.splash.TTSplashAd
import com.bytedance.msdk.api.splash.TTSplashMinWindowListener
import com.cs.bd.ad.manager.extend.AdBean
import com.cs.bd.ad.manager.extend.AdShowParameter
import com.cs.bd.ad.manager.extend.AdShowUtil
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.cs.bd.buytracker.TrackerCallback
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.InterruptOpenAppReceiver
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.ScheduleTaskManager
import com.alnoren.quizgame.ad.AdManager
import com.alnoren.quizgame.ad.AdSdkHelper
import com.alnoren.quizgame.ad.AdViewModel
import com.alnoren.quizgame.ad.AppLoadAdParameter
import com.alnoren.quizgame.ad.toShowInfo
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.common.ChannelUtils
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.ConfigState
import com.alnoren.quizgame.common.ad.AdLoadEvent
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Util
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.ChannelConfigBean
import com.alnoren.quizgame.config.bean.PreloadAdConfigBean
import com.alnoren.quizgame.databinding.FragmentSplashBinding
import com.alnoren.quizgame.event.PermissionRefreshEvent
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowListener
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowManager
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.launch.LaunchHelper
import com.alnoren.quizgame.statistic.StatisticsHelper
import com.alnoren.quizgame.thread.MainThreadHelper
import com.alnoren.quizgame.utils.AgreementHelper
import com.permissionx.guolindev.PermissionX
import com.xtwxgr.dragonwifiassistant.R

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Implements TrackerCallback so that BuyTrackerHelper can deliver onUserInfo, which starts the
 * config and readiness part of the flow.
 */
class SplashFragment : BaseAppFragment(), TrackerCallback {
    /**
     * Set by markAdDone for each ad slot. checkLaunchReady needs both flags, unless the timeout
     * route is taken.
     */
    private var secondAdDone = false
    private var animationEnded = false
    private var firstAdDone = false
    /**
     * Non-null only between onCreateView and onDestroyView. Callbacks that can arrive later go
     * through safe calls, while view lifecycle methods use !!.
     */
    private var binding: FragmentSplashBinding? = null
    /**
     * This flag and exitTipsShown are written by SplashClickHandler.onCancelClick when the notice
     * dialog turns into the exit prompt.
     */
    private var tipsDismissed = false
    private var exitTipsShown = false
    /**
     * Once true, tryEnterMain returns at once, so the main activity is started at most once per
     * fragment.
     */
    private var mainStarted = false
    /**
     * Stops scheduleAutoEnter from posting a second copy of the runnable. cancelAutoEnter clears
     * it so the timer can be scheduled again.
     */
    private var autoEnterScheduled = false
    /**
     * The ad currently shown, in either slot. showSplashAdView and clearAdViews use it to decide
     * whether its view moves to a minimised window.
     */
    private var currentAd: AdBean? = null
    private var configReady = false
    private var featureReady = false
    private var channelConfigReady = false
    /**
     * Lets onDestroyView remove the tracker callback only when one of the two registration paths
     * actually added it.
     */
    private var buyCallbackAdded = false
    /**
     * Makes onUserInfo run only once, whether the tracker or the timeout runnable calls it first.
     */
    private var userInfoHandled = false
    /**
     * This flag and secondAdShowing keep tryEnterMain from leaving while an ad is visible. closeAd
     * clears them.
     */
    private var firstAdShowing = false
    private var autoEnterTimedOut = false
    /**
     * Set when checkLaunchReady first finds launch ready. A non-forced tryEnterMain waits for it,
     * and it keeps the launch statistics from being uploaded twice.
     */
    private var launchStarted = false
    private var secondAdShowing = false
    /**
     * True while a PermissionX request is pending. It blocks a second request and blocks
     * tryEnterMain until the result callback clears it.
     */
    private var permissionRequested = false
    /**
     * Delay in milliseconds before autoEnterRunnable fires. launchReasonCode uses the same
     * 8-second mark to decide whether a launch counts as slow.
     */
    private var autoEnterDelay = 8000L
    /**
     * Starts at 10 to match progressTotal. postValue lets the IO ticker update it, and observers
     * receive the values on the main thread.
     */
    private var progress = MutableLiveData(10)
    /**
     * The sum behind progress: its posts land later, so the ticker thread and the main thread add here.
     */
    private val progressTotal = AtomicInteger(10)
    /**
     * Once set, the ticker loop in startProcess stops. incrementProgress sets it when the total
     * passes 100, and tryEnterMain and onDestroyView set it too.
     */
    private var progressDone: AtomicBoolean = AtomicBoolean(false)
    /**
     * Created on first use. recordLoad notes which slots this fragment requested, isLoadHandled
     * filters ad events, and onAdShown takes a callback that reloads the slot.
     */
    private val adViewModel by lazy {
        AdViewModel()
    }
    /**
     * Keyed by ad moduleId. showSplashAd looks up key 1 after 500 ms to switch the minimised
     * window off when no second ad has loaded.
     */
    private val minWindowListeners: ArrayMap<Int, TTSplashMinWindowListener> =
        ArrayMap<Int, TTSplashMinWindowListener>()

    // 超时后强制继续启动流程
    private var autoEnterRunnable: Runnable = Runnable {
        // autoEnterTimedOut marks that the timeout fired, which opens the timeout route in
        // checkLaunchReady. If onUserInfo has not run yet, it is driven here with null so configs and
        // feature readiness still proceed.
        autoEnterTimedOut = true
        if (userInfoHandled) {
            checkLaunchReady()
        } else {
            onUserInfo(null)
        }
    }

    /**
     * Kept in the companion so that the launch timer, reason and first-run flag outlive recreated
     * fragment instances within the process.
     */
    companion object {
        private var firstRun = true
        private var startTimeNanos: Long = 0
        private var launchReason = ""

        /**
         * Rounds to the nearest whole second by adding 0.5 before truncating. For example, 2.6e9
         * ns gives 2.6 + 0.5 = 3.1, which becomes 3.
         */
        fun getElapsedSeconds(): Int {
            return ((System.nanoTime() - startTimeNanos) / 1E9f + 0.5f).toInt()
        }

        /**
         * Called from startProcess. Measured durations therefore count from the moment ads and the
         * progress ticker start, not from process start.
         */
        fun resetLaunchTimer() {
            startTimeNanos = System.nanoTime()
            launchReason = ""
        }

        /**
         * An empty reason, which is the result for launches under 8 seconds, is reported as "0".
         */
        fun getLaunchReason(): String {
            return if (launchReason.isEmpty()) "0" else launchReason
        }
    }

    /**
     * 展示广告
     */
    private fun showSplashAd(bean: AdBean) {
        // Closing goes through closeAd(1, true), which moves on to the second slot. Once shown,
        // the show is reported, and the onAdShown callback preloads slot 1 again into the same
        // container.
        bean.setInteractionListener(object : AdBean.AdInteractionListenerAdapter() {
            override fun onAdClosed() {
                closeAd(1, true)
            }

            override fun onAdShowed(adBean: AdBean) {
                StatisticsHelper.uploadSplashAdShow("1")
                adViewModel.onAdShown(adBean.toShowInfo()) {
                    binding?.let {
                        AdManager.loadAd(AppLoadAdParameter(requireActivity(), 1).apply {
                            setSplashContainer(it.splashContainer)
                        })
                    }
                }
            }
        })
        // handleAd has already checked that adData is non-null, so the !! holds. With mAutoClose
        // on, the ad closes itself and onAdClosed drives the next step.
        binding?.let {
            it.splashContainer.visibility = View.VISIBLE
            val parameter = AdShowParameter(requireActivity(), bean.adData!!, it.splashContainer)
            parameter.mNotAllowSdkCountdown = false
            parameter.mAutoClose = true
            AdShowUtil.showAd(parameter)
            currentAd = bean
            val hostActivity = activity
            if (hostActivity is SplashActivity) {
                hostActivity.setSplashAd(bean)
            }
            // A minimised window is offered for the first ad only when the second splash is
            // enabled. If slot 21 still has nothing loaded after 500 ms, the window is switched
            // off on the listener stored under key 1.
            val secondEnabled: Boolean = isSecondSplashEnabled()
            setMinWindowListener(bean, it.splashContainer, secondEnabled)
            if (secondEnabled) {
                MainThreadHelper.runDelayed(500L) {
                    if (!AdManager.isAdLoaded(21)) {
                        val minWindowListener = minWindowListeners[1]
                        if (minWindowListener is SplashMinWindowListener) {
                            minWindowListener.setMinWindowEnabled(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * 展示广告
     */
    private fun showSecondSplashAd(bean: AdBean) {
        // The second slot mirrors showSplashAd. Closing it calls closeAd(1, false), which clears
        // the containers and tries to enter main, and the onAdShown callback preloads slot 21
        // again.
        bean.setInteractionListener(object : AdBean.AdInteractionListenerAdapter() {
            override fun onAdClosed() {
                closeAd(1, false)
            }

            override fun onAdShowed(adBean: AdBean) {
                adViewModel.onAdShown(adBean.toShowInfo()) {
                    binding?.let {
                        AdManager.loadAd(AppLoadAdParameter(requireActivity(), 21).apply {
                            setSplashContainer(it.secondSplashContainer)
                        })
                    }
                }
            }
        })
        binding?.let {
            it.secondSplashContainer.visibility = View.VISIBLE
            val parameter = AdShowParameter(requireActivity(), bean.adData!!, it.secondSplashContainer)
            parameter.mNotAllowSdkCountdown = false
            parameter.mAutoClose = true
            AdShowUtil.showAd(parameter)
            currentAd = bean
            val hostActivity = activity
            if (hostActivity is SplashActivity) {
                hostActivity.setSplashAd(bean)
            }
            // The second ad never gets a minimised window, so its listener is created with the
            // window switched off.
            setMinWindowListener(bean, it.secondSplashContainer, false)
        }
    }

    /**
     * Called when a channel config is applied. It only starts the ad SDK, and only when the ad
     * switch is on.
     */
    private fun applyChannelConfig(channelConfig: ChannelConfigBean) {
        if (AppState.getAdSwitch().isAdEnabled()) {
            AdSdkHelper.setup(AppState.getContext(), false)
        }
    }

    /**
     * Runs just before leaving for the main activity. If the current ad is a TTSplashAd and the
     * manager supports a minimised window, it hands over the ad, its container and the decor view.
     * For a second-slot ad, the first container is emptied first.
     */
    private fun showSplashAdView() {
        val viewBinding: FragmentSplashBinding? = binding
        val bean = currentAd
        val ad = bean?.adData?.adObj
        if (ad is TTSplashAd) {
            val manager = SplashMinWindowManager.getInstance()
            if (manager.isSupportMinWindow() && viewBinding != null) {
                val splashView: NativeAdContainer
                if (bean?.moduleId == 1) {
                    splashView = viewBinding.splashContainer
                } else {
                    viewBinding.splashContainer.removeAllViews()
                    splashView = viewBinding.secondSplashContainer
                }
                manager.setSplashInfo(ad, splashView, requireActivity().window?.decorView)
            }
        }
    }

    /**
     * 标记某个展位的广告流程已结束
     */
    private fun markAdDone(isFirst: Boolean) {
        // Each call re-checks readiness, so completing a slot can trigger the launch right away.
        if (isFirst) {
            firstAdDone = true
        } else {
            secondAdDone = true
        }
        checkLaunchReady()
    }

    private fun tryEnterMain(forceEnter: Boolean = false) {
        // forceEnter skips the ad, permission and launch-started checks, but never the mainStarted
        // guard.
        if (mainStarted) {
            return
        }
        if (!forceEnter && (firstAdShowing || secondAdShowing || permissionRequested || !launchStarted)) {
            return
        }
        // The timer is cancelled and the ticker stopped before anything else, so neither can fire
        // during the hand-off.
        cancelAutoEnter()
        progressDone.set(true)
        // Adding 100 always pushes the total past the cap. For example, 47 + 100 = 147, so
        // incrementProgress posts 100.
        incrementProgress(100)
        if (!AppState.getAdSwitch().isAdEnabled()) {
            activity?.let {
                InterruptOpenAppReceiver.unregisterReceiver(it)
            }
        }
        mainStarted = true
        val userViewModel: UserViewModel =
            AppViewModelProvider.getInstance().get(UserViewModel::class.java)
        // Starts a user refresh if no user data has been loaded yet, so the main screen has
        // something on the way.
        if (userViewModel.getUserData().value == null) {
            userViewModel.refreshUser(true, null)
        }
        showSplashAdView()
        // When hosted by SplashActivity, its entry source and extras are passed on to
        // MainActivity. The splash activity finishes in both cases.
        if (activity is SplashActivity) {
            val enter = (activity as SplashActivity).getEnter()
            val extra = (activity as SplashActivity).getEnterExtra()
            MainActivity.startFromSplash(requireContext(), enter, extra)
        } else {
            MainActivity.start(requireContext())
        }
        requireActivity().finish()
    }

    /**
     * Makes the user-agreement and privacy phrases inside content clickable, each opening its page
     * through AgreementHelper. Each phrase's position comes from indexOf on the full text, and the
     * click span and colour span cover the same range.
     */
    private fun setAgreementSpans(view: TextView, content: String) {
        val spannable = SpannableString(content)
        val linkColor = ContextCompat.getColor(
            requireContext(),
            R.color.user_agreement_fg_color
        )
        val userAgreementClickSpan: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementHelper()
                        .openUserAgreement(this@SplashFragment)
                }

                // Removes the default underline. The explicit ForegroundColorSpan below supplies
                // the resource colour.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }
        val userAgreement = getString(R.string.user_agreement_span)
        val userAgreementStartIndex = content.indexOf(userAgreement)
        spannable.setSpan(
            userAgreementClickSpan, userAgreementStartIndex,
            userAgreementStartIndex + userAgreement.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(linkColor), userAgreementStartIndex,
            userAgreementStartIndex + userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val privacyClickSpan: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementHelper()
                        .openPrivacyPolicy(this@SplashFragment)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }
        val privacy = getString(R.string.privacy_policy_span)
        val privacyStartIndex = content.indexOf(privacy)
        spannable.setSpan(
            privacyClickSpan, privacyStartIndex, privacyStartIndex +
                    privacy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(linkColor), privacyStartIndex,
            privacyStartIndex + privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is required for the ClickableSpans to receive taps, and the
        // transparent highlight removes the pressed-link background.
        view.text = spannable
        view.movementMethod = LinkMovementMethod.getInstance()
        view.highlightColor = Color.TRANSPARENT
    }

    /**
     * The entry point once the user has agreed or permission is granted. It registers for tracker
     * callbacks, asks for permissions, then starts the timer, ticker and ad loading.
     */
    private fun checkPermissions() {
        BuyTrackerHelper.addBuyCallback(this)
        buyCallbackAdded = true
        requestPermissions()
        startProcess()
    }

    /**
     * Keeps the ad views when the current ad is a TTSplashAd and the minimised window is
     * supported, because showSplashAdView hands that view to the manager. Otherwise both
     * containers are emptied.
     */
    private fun clearAdViews() {
        val bean = currentAd
        val adObj = bean?.adData?.adObj
        if (bean == null || !SplashMinWindowManager.getInstance().isSupportMinWindow() || adObj !is TTSplashAd) {
            binding?.let {
                it.splashContainer.removeAllViews()
                it.secondSplashContainer.removeAllViews()
            }
        }
    }

    /**
     * addAndGet keeps updates from the ticker and main threads from getting lost. For example, a
     * total of 95 plus a step of 10 gives 105, so 100 is posted and progressDone stops the ticker.
     */
    private fun incrementProgress(step: Int) {
        val total = progressTotal.addAndGet(step)
        if (total <= 100) {
            progress.postValue(total)
        } else {
            progress.postValue(100)
            progressDone.set(true)
        }
    }

    /**
     * The channel config matters only for users who have neither granted permission nor been
     * recognised by the tracker as paid users.
     */
    private fun needChannelConfig(): Boolean {
        return !Util.isPermissionGranted(AppState.getContext()) && !BuyTrackerHelper.isPaidUser()
    }

    /**
     * Fades the notice in over 300 ms and adds the agreement links to its description.
     */
    private fun showTipsDialog() {
        binding?.let {
            it.flTips.visibility = View.VISIBLE
            it.flTips.alpha = 0.0f
            it.flTips.animate().alpha(1.0f).setDuration(300L).start()
            setAgreementSpans(it.tvTipsDialogDesc, getString(R.string.user_notice_desc))
        }
    }

    /**
     * Shows a loaded slot-21 ad when the second splash is enabled. Otherwise the second slot
     * counts as done. In both paths the second slot ends up marked done, because handleAd marks it
     * too.
     */
    private fun tryShowSecondAd() {
        if (isSecondSplashEnabled()) {
            val bean = AdManager.getLoadedAd(21, false)
            if (bean != null) {
                handleAd(bean, false)
                return
            }
        }
        markAdDone(false)
    }

    private fun observeAdEvents() {
        // Each event is consumed once through getContentIfNotHandled. A load for slot 1 shows the
        // ad, and a failure marks slot 1 done and falls through to the second slot.
        AdManager.getAdEvent(1).observe(viewLifecycleOwner, Observer { event ->
            val adEvent = event.getContentIfNotHandled()
            if (adEvent != null && !adViewModel.isLoadHandled(adEvent.moduleId)) {
                if (adEvent is AdLoadEvent.Loaded) {
                    val bean = AdManager.obtainAd(adEvent.moduleId)
                    handleAd(bean, true)
                } else if (adEvent is AdLoadEvent.Failed) {
                    markAdDone(true)
                    tryShowSecondAd()
                }
            }
        })
        // Slot-21 events are only consumed here. A loaded second ad is picked up later by
        // tryShowSecondAd through getLoadedAd.
        AdManager.getAdEvent(21).observe(viewLifecycleOwner, Observer { event ->
            val adEvent = event.getContentIfNotHandled()
            if (adEvent != null && !adViewModel.isLoadHandled(adEvent.moduleId)
                && adEvent !is AdLoadEvent.Loaded
            ) {
                val failed = adEvent is AdLoadEvent.Failed
            }
        })
    }

    /**
     * 加载广告
     */
    private fun loadSplashAds(loadFirst: Boolean = true) {
        // An already loaded slot-1 ad is used directly. Otherwise the load is recorded and
        // requested, and the result arrives through observeAdEvents.
        if (loadFirst) {
            val bean = AdManager.getLoadedAd(1, false)
            if (bean != null) {
                handleAd(bean, true)
            } else {
                binding?.let {
                    adViewModel.recordLoad(1)
                    AdManager.loadAd(AppLoadAdParameter(requireActivity(), 1).apply {
                        setSplashContainer(it.splashContainer)
                    })
                    it.splashContainer.visibility = View.VISIBLE
                }
            }
        }
        // Slot 21 is only requested here, never shown. It is shown later by tryShowSecondAd after
        // the first slot finishes.
        if (!isSecondSplashEnabled()) {
            return
        }
        if (AdManager.getLoadedAd(21, false) == null) {
            binding?.let {
                adViewModel.recordLoad(21)
                AdManager.loadAd(AppLoadAdParameter(requireActivity(), 21).apply {
                    setSplashContainer(it.secondSplashContainer)
                })
                it.secondSplashContainer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 获取日志的原因
     */
    private val launchReasonCode: String
        get() = if (getElapsedSeconds() < 8) "" else if (!featureReady) "1" else if (!firstAdDone) "2"
        else if (!channelConfigReady) "3" else "0"

    private fun getLastDeniedTime(): Long {
        // Returns 0 when no denial has been stored, and requestPermissions treats 0 as never
        // denied.
        return PrefManager.getInstance().get("key_last_denied_permission_time", 0L)
    }

    // 处理配置
    private fun initConfigs() {
        // When configs are not requested, both config stages are ready at once, and the 20 equals
        // the 5 + 15 the separate paths add. Together with the initial 10 and the 10 from onUserInfo, the
        // stages account for 40 of the 100; the ticker fills the rest.
        if (!LaunchHelper.shouldRequestConfig()) {
            if (needChannelConfig()) {
                applyChannelConfig(ConfigManager.getInstance().getConfigBean(931) as ChannelConfigBean)
            }
            incrementProgress(20)
            configReady = true
            channelConfigReady = true
            return
        }
        // A config that has not expired counts as ready at once. Otherwise the state is observed,
        // and Error counts as well as Success, so a failed fetch does not hold back the launch.
        if (!ConfigManager.getInstance().getConfigBean(1137, false).isExpired()) {
            configReady = true
            incrementProgress(5)
        } else {
            // These observers fire after onUserInfo has run its own readiness check, so each one
            // calls checkLaunchReady itself.
            ConfigManager.getInstance().getConfigState(1137).observe(viewLifecycleOwner, Observer { state ->
                if (state is ConfigState.Success || state is ConfigState.Error) {
                    configReady = true
                    incrementProgress(5)
                    checkLaunchReady()
                }
            })
        }
        // When the channel config is not needed, its stage counts as done right away with the same
        // 15 steps.
        if (needChannelConfig()) {
            if (!ConfigManager.getInstance().getConfigBean(931, false).isExpired()) {
                channelConfigReady = true
                incrementProgress(15)
            } else {
                ConfigManager.getInstance().getConfigState(931).observe(viewLifecycleOwner, Observer { state ->
                    if (state is ConfigState.Success || state is ConfigState.Error) {
                        val data = state.data
                        if (data is ChannelConfigBean) {
                            applyChannelConfig(data)
                        }
                        channelConfigReady = true
                        incrementProgress(15)
                        checkLaunchReady()
                    }
                })
            }
        } else {
            channelConfigReady = true
            incrementProgress(15)
        }
    }

    /**
     * Launch readiness has two routes. Either the auto-enter timeout has fired (autoEnterTimedOut) and the
     * user has granted permission or agreed to the privacy terms, or every stage flag is set. If
     * the timeout route is taken before either ad slot has finished, control goes to
     * tryShowSecondAd instead. That call marks the second slot done or shows the second ad, and
     * markAdDone then comes back here.
     */
    private fun checkLaunchReady() {
        // Either granted permission or accepted terms opens the timeout route, so a user still
        // looking at the notice dialog is not forced through.
        val timeoutReady = autoEnterTimedOut &&
                (Util.isPermissionGranted(requireContext()) || AppState.isUserAgreementAccepted())
        if (timeoutReady && !firstAdDone && !secondAdDone) {
            tryShowSecondAd()
            return
        }
        val allReady = featureReady && firstAdDone && secondAdDone && channelConfigReady &&
                configReady && animationEnded
        // launchStarted makes the launch statistics upload happen once. The first-launch flag is
        // sent as "1" once per install and "2" after that.
        if ((timeoutReady || allReady) && !launchStarted) {
            launchStarted = true
            val activity = requireActivity()
            if (activity is SplashActivity) {
                val duration = getElapsedSeconds()
                launchReason = launchReasonCode
                val first: String
                if (StatisticsHelper.isFirstLaunchShow()) {
                    StatisticsHelper.setFirstLaunchShow(false)
                    first = "1"
                } else {
                    first = "2"
                }
                StatisticsHelper.uploadLaunchShow(
                    duration.toString(),
                    activity.getEnter().toString(),
                    launchReason,
                    first
                )
            }
        }
        // Called on every check. tryEnterMain returns on its own until launchStarted is set and no
        // ad or permission request is active.
        tryEnterMain()
    }

    private fun setMinWindowListener(bean: AdBean?, container: NativeAdContainer?, enableMinWindow: Boolean) {
        // Min-window support is switched off first, so a stale setting from an earlier ad does not
        // carry over.
        SplashMinWindowManager.getInstance().setSupportMinWindow(false)
        val adObj = bean?.adData?.adObj
        if (adObj !is TTSplashAd) {
            return
        }
        // The ad view is taken as the container's first child. If the container is empty, or the
        // ad is not a TTSplashAd, no listener is set.
        val splashView: View? =
            if (container != null && container.childCount > 0) container.getChildAt(0) else null
        if (bean != null && activity != null && splashView != null) {
            val listener = SplashMinWindowListener(requireActivity(), adObj, splashView, enableMinWindow)
            minWindowListeners[bean.moduleId] = listener
            adObj.setMinWindowListener(listener)
        }
    }

    private fun handleAd(bean: AdBean?, isFirst: Boolean) {
        val adData = bean?.adData
        // Only ads with adStyle 8 are shown. The showing flag is set before the slot is marked
        // done, so the readiness check run by markAdDone cannot leave while the ad is up.
        if (bean != null && adData != null && adData.adStyle == 8) {
            if (isFirst) {
                firstAdShowing = true
                showSplashAd(bean)
            } else {
                secondAdShowing = true
                showSecondSplashAd(bean)
            }
            markAdDone(isFirst)
            return
        }
        // For an unshowable or missing ad the slot is marked done, and a first-slot result moves
        // on to the second slot.
        markAdDone(isFirst)
        if (isFirst) {
            tryShowSecondAd()
        }
    }

    private fun saveDeniedPermissionTime(time: Long) {
        // Stores the time of the latest denial, which requestPermissions compares against its
        // waiting period.
        val pref = PrefManager.getInstance()
        pref.put("key_last_denied_permission_time", time)
        pref.apply()
    }

    private fun isSecondSplashEnabled(): Boolean {
        // Read from config 1161 on every call, so a config update takes effect without restarting
        // the fragment.
        return (ConfigManager.getInstance().getConfigBean(1161) as PreloadAdConfigBean).isSecondSplashAdEnabled()
    }

    /**
     * 开启计时
     */
    private fun startProcess() {
        // Can be reached from onUserInfo after the view has been destroyed. In that case nothing
        // starts.
        if (view == null) {
            return
        }
        // firstRun is process-wide, so the progress bar is shown automatically only on the first
        // start. The ticker below runs only while the bar is visible.
        if (firstRun) {
            firstRun = false
            binding?.progressBar?.visibility = View.VISIBLE
        }
        binding?.let {
            it.flTips.visibility = View.GONE
            it.animationView.playAnimation()
        }
        resetLaunchTimer()
        val progressBar: View? = binding?.progressBar
        if (progressBar != null && progressBar.visibility == View.VISIBLE) {
            // Adds 1 every 100 ms until progressDone is set. Starting from 10 with no stage steps,
            // reaching 100 takes 90 ticks, about 9 seconds.
            launch(Dispatchers.IO) {
                while (!progressDone.get()) {
                    incrementProgress(1)
                    SystemClock.sleep(100L)
                }
            }
        }
        // With ads switched off, both slots are marked done at once and only the timeout is
        // scheduled.
        if (!AppState.getAdSwitch().isAdEnabled()) {
            markAdsDone()
            scheduleAutoEnter()
            return
        }
        observeAdEvents()
        loadSplashAds()
        scheduleAutoEnter()
    }

    private fun scheduleAutoEnter() {
        // Once scheduled, later calls do nothing until cancelAutoEnter resets the flag, for
        // example after the notice dialog cancels the timer.
        if (autoEnterScheduled) {
            return
        }
        MainThreadHelper.postDelayed(autoEnterDelay, autoEnterRunnable)
        autoEnterScheduled = true
    }

    private fun closeAd(closeType: Int, isFirst: Boolean) {
        // closeType 1 comes from the ad's own close, 2 from the back button and 3 from the skip
        // button.
        val reason = when (closeType) {
            1 -> "onAdClosed"
            2 -> "onBackPressed"
            3 -> "skipAd"
            else -> "unknown"
        }
        // Closing the first ad moves on to the second slot. Closing the second clears both
        // containers and tries to enter main.
        if (isFirst) {
            val log = "[SplashAd] Close AD, by $reason"
            firstAdShowing = false
            tryShowSecondAd()
        } else {
            val log = "[SplashAd][2] Close AD, by $reason"
            secondAdShowing = false
            clearAdViews()
            tryEnterMain()
        }
    }

    private fun markAdsDone() {
        // Each markAdDone call runs checkLaunchReady, so the check runs twice in a row.
        markAdDone(true)
        markAdDone(false)
    }

    private fun cancelAutoEnter() {
        // Removes the pending runnable and resets the flag so scheduleAutoEnter can post it again.
        MainThreadHelper.removeCallbacks(autoEnterRunnable)
        autoEnterScheduled = false
    }

    private fun requestPermissions() {
        // On the store channel matched by name, no new request is made within 172800000 ms (48
        // hours) of a stored denial.
        val isYingyongbao = ChannelUtils.getStoreChannel(requireContext()) == "yingyongbao"
        if (isYingyongbao) {
            val lastDeniedTime: Long = getLastDeniedTime()
            // 在两天的时间内，不再申请授权
            if (lastDeniedTime != 0L && System.currentTimeMillis() - lastDeniedTime < 172800000L) {
                return
            }
        }
        // Runtime permissions are requested only on API 23 and above, and only while the
        // permission check fails.
        if (!Util.isPermissionGranted(requireContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionRequested) {
                return
            }
            // The matched store channel asks for location only. Other channels also ask for phone
            // state and external storage.
            val list = if (isYingyongbao) {
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } else {
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            permissionRequested = true
            PermissionX.init(this)
                .permissions(list).request { allGranted, grantedList, deniedList ->
                    EventBus.getDefault().post(PermissionRefreshEvent())
                    if (isYingyongbao && !allGranted) {
                        saveDeniedPermissionTime(System.currentTimeMillis())
                    }
                    permissionRequested = false
                    tryEnterMain()
                }
        }
    }

    override fun onUserInfo(info: UserInfo?) {
        // Runs once, whether called by the tracker or by the timeout runnable with null.
        if (userInfoHandled) {
            return
        }
        userInfoHandled = true
        incrementProgress(10)
        initConfigs()
        if (LaunchHelper.shouldScheduleTasks()) {
            ScheduleTaskManager.getInstance().scheduleTask(3)
        }
        val canEnter: Boolean
        // A paid user without permission is asked for it here and the process starts. An unpaid
        // user outside the store channel who has not agreed sees the notice, and the timeout is
        // cancelled so it cannot bypass the dialog.
        if (!Util.isPermissionGranted(requireContext())) {
            if (BuyTrackerHelper.isPaidUser()) {
                requestPermissions()
                startProcess()
                canEnter = true
            } else if (!AppState.isStoreChannel(requireContext()) && !AppState.isUserAgreementAccepted()) {
                cancelAutoEnter()
                showTipsDialog()
                canEnter = false
            } else {
                canEnter = true
            }
        } else {
            canEnter = true
        }
        // featureReady is set on every path, but the readiness check is skipped while the notice
        // dialog waits for the user.
        featureReady = true
        if (canEnter) {
            checkLaunchReady()
        }
    }

    /**
     * Back always returns true, so it never leaves the splash screen directly. It only closes
     * whichever ad is showing.
     */
    override fun onBackPressed(): Boolean {
        if (firstAdShowing) {
            closeAd(2, true)
        } else if (secondAdShowing) {
            closeAd(2, false)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records the launch type once per fragment creation, before any view exists.
        StatisticsHelper.recordLaunchType(AppState.getLaunchType())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSplashBinding.inflate(inflater, container, false)
        // The layout's click bindings call into SplashClickHandler, which refers back to this
        // fragment.
        binding!!.handler = SplashClickHandler(this)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Stops the ticker and timer and unregisters the tracker callback, so no stage tries to
        // update a view that no longer exists.
        progressDone.set(true)
        cancelAutoEnter()
        if (buyCallbackAdded) {
            BuyTrackerHelper.removeBuyCallback(this)
        }
        minWindowListeners.clear()
        // When the minimised window is supported, the ad views are left in place because the
        // manager may already hold them.
        if (!SplashMinWindowManager.getInstance().isSupportMinWindow()) {
            binding!!.splashContainer.removeAllViews()
            binding!!.secondSplashContainer.removeAllViews()
        }
        binding = null
        currentAd = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Re-enters main with forceEnter when mainStarted is already true.
        if (mainStarted) {
            tryEnterMain(true)
        }
    }

    override fun onStop() {
        super.onStop()
        // Reports leaving the screen before main started, with elapsed seconds and the first unmet
        // stage, but only for users who accepted the terms.
        if (!mainStarted && AppState.isUserAgreementAccepted()) {
            val duration = getElapsedSeconds()
            val reason: String = launchReasonCode
            StatisticsHelper.uploadLaunchExit(duration.toString(), reason)
        }
    }

    /**
     * Granted permission counts as privacy agreement. Without either, a deferred-init state or an
     * already handled onUserInfo shows the tips dialog; otherwise the fragment registers with
     * BuyTrackerHelper and waits on the timeout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view after the main activity has been started sets nothing up again.
        if (mainStarted) {
            return
        }
        // The animation's end counts as a readiness stage. Its start hides viewBg.
        binding!!.animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                animationEnded = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animationEnded = true
                checkLaunchReady()
            }

            override fun onAnimationStart(animation: Animator) {
                animationEnded = false
                binding!!.viewBg.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Mirrors the progress value into the bar for as long as this view lifecycle lasts.
        progress.observe(viewLifecycleOwner, Observer { value ->
            binding!!.progressBar.progress = value
        })
        val isAgreed: Boolean = AppState.isUserAgreementAccepted()
        val hasPermission: Boolean = Util.isPermissionGranted(requireContext())
        // Granted permission is stored as accepted terms, so later checks of the agreement flag
        // pass too.
        if (hasPermission && !isAgreed) {
            AppState.setUserAgreementAccepted(true)
        }
        val deferredInit: Boolean = AppState.isStoreChannel(requireContext())
        if (!hasPermission && !isAgreed) {
            if (deferredInit) {
                showTipsDialog()
            } else if (!userInfoHandled) {
                BuyTrackerHelper.addBuyCallback(this)
                buyCallbackAdded = true
                scheduleAutoEnter()
            } else {
                showTipsDialog()
            }
        } else {
            checkPermissions()
        }
    }

    override fun onAuditInfo(info: AuditInfo?) {}

    /**
     * Bound to the layout as the handler. getFragment can return null, in which case most actions
     * do nothing.
     */
    class SplashClickHandler(fragment: SplashFragment) :
        BaseFragment.FragmentHandler<SplashFragment>(fragment) {

        fun onCancelClick() {
            val fragment = getFragment() ?: return
            val binding = fragment.binding
            // The dialog title tells the two states apart. The first cancel on the notice switches
            // the text to the exit prompt and re-applies the links, and a cancel on the exit
            // prompt finishes the activity.
            if (binding != null &&
                binding.tvTipsDialogTitle.text.toString() == fragment.getString(R.string.user_notice)
            ) {
                fragment.tipsDismissed = true
                fragment.exitTipsShown = true
                binding.tvTipsDialogTitle.text = fragment.getString(R.string.tips)
                binding.tvTipsDialogDesc.text = fragment.getString(R.string.splash_tips_desc)
                binding.tvTipsCancel.text = fragment.getString(R.string.exit_app)
                fragment.setAgreementSpans(
                    binding.tvTipsDialogDesc,
                    fragment.getString(R.string.splash_tips_desc)
                )
                return
            }
            fragment.activity?.finish()
        }

        fun onSkipClick() {
            val fragment = getFragment() ?: return
            // Skipping closes whichever slot's ad is showing, with close type 3.
            if (fragment.firstAdShowing) {
                fragment.closeAd(3, true)
            } else if (fragment.secondAdShowing) {
                fragment.closeAd(3, false)
            }
        }

        fun onAgreeClick() {
            // Acceptance is stored before the fragment check, so it is kept even if the fragment
            // is gone.
            AppState.setUserAgreementAccepted(true)
            val fragment = getFragment() ?: return
            fragment.binding?.let {
                it.flTips.visibility = View.GONE
                it.progressBar.visibility = View.VISIBLE
            }
            // On the store channel the application's deferred initialisation runs here, after
            // consent and before permissions and ad loading begin.
            if (AppState.isStoreChannel(fragment.requireContext()) &&
                AppState.application is ApplicationProxy
            ) {
                (AppState.application as ApplicationProxy).initQuizApplication()
            }
            fragment.checkPermissions()
        }
    }
}
