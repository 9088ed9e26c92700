/*
 * Checks end to end that a key behaviour reported by the ad SDK reaches BuyTracker and activates
 * this device's user on a local TrackerServer. The wait loop both runs pending main-looper work
 * and sleeps 10 ms per pass, so work on the looper and on other threads can progress. The server
 * is stopped in finally, so a failed wait does not leave it running.
 */
package com.alnoren.quizgame.application

import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.buytracker.BuyTracker
import com.cs.bd.buytracker.BuyTrackerImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import trackerserver.TrackerServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyBehaviorHandlerTest {

    @Test
    fun selfActivationFromTheAdSdkActivatesTheBuyTrackerUser() {
        val server = TrackerServer.startLocal()
        try {
            val app = RuntimeEnvironment.getApplication()
            // This ANDROID_ID is the id the server is later asked about.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "ad-dev")
            AppState.init(app, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppFacade::class.java)) { _, _, _ -> null } as AppFacade)
            // A fresh tracker, as in a new process.
            BuyTrackerImpl::class.java.getDeclaredField("context").apply { isAccessible = true }.set(BuyTracker.INSTANCE, null)
            BuyTrackerHelper.init(app, 1, "prodKey", "accessKey")
            // Registered only after BuyTrackerHelper.init, so the tracker is set up before the SDK
            // can call the handler.
            AdSdkApi.setKeyBehaviorListener(app, KeyBehaviorHandler)
            // The deadline is ten seconds from now; once it passes, check throws
            // IllegalStateException with the message.
            val end = System.currentTimeMillis() + 10_000
            while (!server.isActivated("ad-dev")) {
                check(System.currentTimeMillis() < end) { "user not activated" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        } finally {
            server.stop()
        }
    }
}
