/*
 * Runs the ad helpers on a Robolectric FragmentActivity and records every callback as a string in
 * calls, so each test compares the exact order of events. Time moves only when idle advances the
 * main looper, so loads, playback and closing finish within the idled span. Setting the
 * stub.ads.nofill system property makes loads fail with the SDK's no-fill code. tearDown clears
 * the property so it cannot carry into the next test.
 */
package com.alnoren.quizgame.ad

import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.alnoren.quizgame.ad.helper.AdController
import com.alnoren.quizgame.ad.helper.AdRewardHelper
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.aderror.AdErrorHandler
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.manager.extend.AdBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdHelpersTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own resumed
     * activity and an empty calls list.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = controller.get()
    private val calls = ArrayList<String>()

    @After
    fun tearDown() {
        System.clearProperty("stub.ads.nofill")
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Every callback is logged to calls, and a failure is also passed to AdErrorHandler, which
     * produces the toast checked below. Registering the helper as a lifecycle observer is what
     * lets it go quiet once the activity is destroyed.
     */
    private fun rewardHelper(moduleId: Int) = AdRewardHelper(moduleId).apply {
        setAdCallback(object : AdRewardHelper.AdCallback() {
            override fun onAdLoadFailed(type: Int) {
                calls.add("failed $type")
                AdErrorHandler.handleError(type)
            }
            override fun onAdLoaded() { calls.add("loaded") }
            override fun onAdShowed(adBean: AdBean) { calls.add("showed") }
            override fun onVideoPlayFinished() { calls.add("finished") }
            override fun onAdClosed() { calls.add("closed") }
        })
        activity.lifecycle.addObserver(this)
    }

    @Test
    fun rewardVideoReportsEachStepOnceThenNoFillReportsItsCode() {
        val helper = rewardHelper(6)
        // The same helper is used again after the first run, so the second show also checks that
        // it can load a second time.
        helper.showRewardAd(activity, activity)
        idle(2000)
        assertEquals(listOf("loaded", "showed", "finished", "closed"), calls)

        calls.clear()
        // Set up just before the no-fill run, whose error path goes through AdErrorHandler; every
        // AppFacade call on this proxy returns null.
        AppState.init(activity.application,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppFacade::class.java)) { _, _, _ -> null } as AppFacade)
        System.setProperty("stub.ads.nofill", "true")
        helper.showRewardAd(activity, activity)
        idle(2000)
        // Only the failure is reported, with no loaded, showed or closed after it, and the toast
        // text carries the same code.
        assertEquals(listOf("failed ${AdSdkApi.ERROR_NO_FILL}"), calls)
        assertEquals("No video is available right now, please try again later (${AdSdkApi.ERROR_NO_FILL})",
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rewardHelperStopsReportingOnceItsHostIsDestroyed() {
        rewardHelper(8).showRewardAd(activity, activity)
        // The activity is destroyed before any idling, so the load is still pending; once the host
        // is gone, nothing reaches calls.
        controller.pause().stop().destroy()
        idle(2000)
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun nativeAdFillsItsContainerAndInterstitialCallsBackWhenClosed() {
        val container = FrameLayout(activity)
        // Module 7 with a second argument of 300. Its callback runs only on a filled load, as the
        // no-fill test shows.
        NativeAdHelper(7, 300).loadAd(activity, container, activity) { calls.add("native") }
        val interstitial = AdController(13)
        interstitial.loadAd(activity)
        // 300 ms of idling completes both loads, and the native ad view is then the container's
        // single child.
        idle(300)
        assertEquals(1, container.childCount)
        // showAd returns before the interstitial closes. The close callback runs only after
        // another second of idling.
        interstitial.showAd(activity) { calls.add("closed") }
        assertEquals(listOf("native"), calls)
        idle(1000)
        assertEquals(listOf("native", "closed"), calls)
    }

    @Test
    fun onNoFillTheContainerStaysEmptyAndInterstitialCallsBackAtOnce() {
        // With no fill, the native callback never runs, the container stays empty, and showAd on
        // the failed interstitial calls its callback synchronously, with no idling in between.
        System.setProperty("stub.ads.nofill", "true")
        val container = FrameLayout(activity)
        NativeAdHelper(5).loadAd(activity, container, activity) { calls.add("native") }
        val interstitial = AdController(17)
        interstitial.loadAd(activity)
        idle(300)
        interstitial.showAd(activity) { calls.add("closed") }
        assertEquals(listOf("closed"), calls)
        assertEquals(0, container.childCount)
    }
}
