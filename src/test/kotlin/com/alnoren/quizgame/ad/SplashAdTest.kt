/*
 * Drives splash loads through AdManager while the observer acts as the page would. It takes each
 * event once through getContentIfNotHandled, skips any whose module AdViewModel reports as
 * handled, and collects the rest in handled. Each test calls recordLoad before load, so the first
 * result is handled while the load fired again on show is not. tearDown removes the observer from
 * both module streams, because observeForever keeps it registered after the test ends.
 */
package com.alnoren.quizgame.ad

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Observer
import com.alnoren.quizgame.common.ad.AdLoadEvent
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.common.event.Event
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.manager.extend.AdBean
import com.cs.bd.ad.manager.extend.AdShowParameter
import com.cs.bd.ad.manager.extend.AdShowUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The splash flow as SplashFragment runs it through AdManager and AdViewModel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SplashAdTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = NativeAdContainer(activity)
    private val viewModel = AdViewModel()
    private val handled = ArrayList<AdLoadEvent>()
    private val observer = Observer<Event<AdLoadEvent>> { event ->
        event.getContentIfNotHandled()?.takeIf { !viewModel.isLoadHandled(it.moduleId) }?.let { handled.add(it) }
    }

    @After
    fun tearDown() {
        System.clearProperty("stub.ads.nofill")
        AdManager.getAdEvent(1).removeObserver(observer)
        AdManager.getAdEvent(21).removeObserver(observer)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The splash container travels with the load parameters, and the load completes only when the
     * main looper is idled.
     */
    private fun load(moduleId: Int) {
        AdManager.loadAd(AppLoadAdParameter(activity, moduleId).apply { setSplashContainer(container) })
    }

    @Test
    fun splashLoadsShowsInItsContainerClosesAndItsPreloadIsNotHandledAgain() {
        AdManager.getAdEvent(1).observeForever(observer)
        viewModel.recordLoad(1)
        load(1)
        idle(300)
        // single() fails unless exactly one event was handled. obtainAd takes the bean out of the
        // cache, so isAdLoaded reports false afterwards.
        val bean = AdManager.obtainAd((handled.single() as AdLoadEvent.Loaded).moduleId)!!
        assertEquals(8, bean.adData!!.adStyle)
        assertFalse(AdManager.isAdLoaded(1))

        var closed = 0
        bean.setInteractionListener(object : AdBean.AdInteractionListenerAdapter() {
            override fun onAdShowed(adBean: AdBean) {
                // The shown ad and a reload action go to the view model, and the assertions below
                // require the next splash to be cached by the time this one closes.
                viewModel.onAdShown(adBean.toShowInfo()) { load(1) }
            }

            override fun onAdClosed() {
                closed++
            }
        })
        // With auto close on, one second of idling is enough for onAdClosed to fire exactly once.
        AdShowUtil.showAd(AdShowParameter(activity, bean.adData!!, container).apply {
            mNotAllowSdkCountdown = false
            mAutoClose = true
        })
        // showAd attaches the ad view synchronously, before any idling.
        assertEquals(1, container.childCount)
        idle(1000)
        assertEquals(1, closed)
        // The next splash was fetched on show; its result is cached, not handled as a new load.
        assertTrue(AdManager.getLoadedAd(1, true) != null)
        assertEquals(1, handled.size)
    }

    @Test
    fun noFillPostsFailedWithTheErrorCode() {
        System.setProperty("stub.ads.nofill", "true")
        AdManager.getAdEvent(21).observeForever(observer)
        viewModel.recordLoad(21)
        load(21)
        idle(300)
        // With no fill, the only event is Failed, carrying the module id and the SDK's no-fill
        // code, and nothing is cached for the module.
        val failed = handled.single() as AdLoadEvent.Failed
        assertEquals(21, failed.moduleId)
        assertEquals(AdSdkApi.ERROR_NO_FILL, failed.errorCode)
        assertNull(AdManager.getLoadedAd(21, false))
    }
}
