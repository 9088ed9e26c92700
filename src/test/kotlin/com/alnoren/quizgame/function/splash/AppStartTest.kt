/*
 * Robolectric tests of app start-up, using the manifest's application, ApplicationProxy, since no
 * @Config overrides it. Each test gets a local tracker server, a local RewardServer addressed
 * through a system property, and a cleared SharedPrefs singleton so it starts as a new install.
 * launch builds a visible SplashActivity and idles the looper; the tests then follow the
 * user-notice tips, the exit prompt, the agree path through the permission request into
 * MainActivity, the paid-user path that skips the tips, and the Home-key receiver. tearDown clears
 * static state of the tracker library with reflection, because that state outlives each test's
 * application.
 */
package com.alnoren.quizgame.function.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.InterruptOpenAppReceiver
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.WebViewFragment
import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.alnoren.quizgame.function.wifi.main.WifiNavFragment
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cs.bd.buytracker.BuyTracker
import com.cs.bd.buytracker.BuyTrackerImpl
import com.cs.bd.buytracker.util.CallbackDispatcher
import com.cs.bd.commerce.util.observer.NetStateObserver
import com.xtwxgr.dragonwifiassistant.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rewardserver.RewardServer
import trackerserver.TrackerServer
import java.time.Duration

/** The app as the manifest starts it (ApplicationProxy, SplashActivity) on a first launch. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A getter, because Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var tracker: TrackerServer
    private lateinit var rewards: RewardServer

    @Before
    fun setUp() {
        // Runs before the servers start, so no stored agreement or user carries over.
        resetPrefs()
        tracker = TrackerServer.startLocal()
        rewards = RewardServer().start()
        System.setProperty("quizgame.reward.server", "http://localhost:${rewards.port}")
    }

    @After
    fun tearDown() {
        rewards.stop()
        tracker.stop()
        resetPrefs()
        // The tracker's network observer and callbacks outlive the test's application too.
        NetStateObserver::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Only when the tracker holds a user state are its dispatcher's callbacks cleared, so
        // callbacks added for one test's application do not fire in the next.
        BuyTrackerImpl::class.java.getDeclaredField("userStateHolder").apply { isAccessible = true }.get(BuyTracker.INSTANCE)?.let {
            val dispatcher = it.javaClass.getDeclaredField("callbacks").apply { isAccessible = true }.get(it)
            (CallbackDispatcher::class.java.getDeclaredField("callbacks").apply { isAccessible = true }.get(dispatcher) as MutableList<*>).clear()
        }
    }

    /** The prefs store outlives a test's application: each test starts as a new install. */
    private fun resetPrefs() =
        SharedPrefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /**
     * ms is cut into 250 ms steps by integer division: idle(500) runs 2 steps, idle(1_000) runs 4,
     * and anything under 250 runs none. Each step sleeps 10 ms of real time for background
     * threads.
     */
    private fun idle(ms: Long) = repeat((ms / 250).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(10)
    }

    private fun launch(): SplashActivity {
        // visible() attaches the window, so view visibility and the clicks below behave as on
        // screen.
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        idle(500)
        return activity
    }

    private fun SplashActivity.view(id: Int): TextView = findViewById(id)

    @Test
    fun firstLaunchStopsAtTheTipsDialogWhoseLinksOpenTheirPages() {
        val activity = launch()
        // A first launch shows the tips panel and starts no activity.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fl_tips).visibility)
        assertEquals(activity.getString(R.string.user_notice), activity.view(R.id.tv_tips_dialog_title).text.toString())
        assertFalse(AppState.isUserAgreementAccepted())
        assertNull(shadowOf(app).nextStartedActivity)

        val desc = activity.view(R.id.tv_tips_dialog_desc).text as Spanned
        // The spans come in no set order, so they are sorted by where they start: agreement first,
        // privacy second.
        val links = desc.getSpans(0, desc.length, ClickableSpan::class.java).sortedBy { desc.getSpanStart(it) }
        assertEquals(listOf(R.string.user_agreement_span, R.string.privacy_policy_span).map { activity.getString(it) },
            links.map { desc.subSequence(desc.getSpanStart(it), desc.getSpanEnd(it)).toString() })
        // links[1] is the privacy-policy span, so the page opened must carry its URL.
        links[1].onClick(activity.view(R.id.tv_tips_dialog_desc))
        idle(250)
        // The page opened is the last fragment added.
        val page = activity.supportFragmentManager.fragments.last() as WebViewFragment
        assertEquals(activity.getString(R.string.privacy_policy_url), page.requireArguments().getString("key_url"))
    }

    @Test
    fun cancelTurnsTheTipsIntoTheExitPromptAndASecondCancelFinishes() {
        val activity = launch()
        // The first cancel only turns the tips into an exit prompt.
        activity.view(R.id.tv_tips_cancel).performClick()
        assertEquals(activity.getString(R.string.tips), activity.view(R.id.tv_tips_dialog_title).text.toString())
        assertEquals(activity.getString(R.string.exit_app), activity.view(R.id.tv_tips_cancel).text.toString())
        assertEquals(activity.getString(R.string.splash_tips_desc), activity.view(R.id.tv_tips_dialog_desc).text.toString())
        assertFalse(activity.isFinishing)
        // The second cancel, now labelled exit, finishes the activity without storing the
        // agreement.
        activity.view(R.id.tv_tips_cancel).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(AppState.isUserAgreementAccepted())
    }

    @Test
    fun agreeStoresTheAgreementRunsTheDeferredInitAsksForPermissionsAndEntersMain() {
        val activity = launch()
        activity.view(R.id.tv_tips_agree).performClick()
        assertTrue(AppState.isUserAgreementAccepted())
        // The agreement makes the splash ask for location among its permissions.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))
        // Robolectric records the permission request as a started activity, so it must be taken
        // off the queue here before MainActivity can be seen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity.action)
        // Ten seconds of looper time pass without an answer to the request.
        idle(10_000)
        // Main waits for the answer to the permission request.
        assertNull(shadowOf(app).nextStartedActivity)
        // All permissions are denied, and the app still enters main.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle(1_000)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The splash starts MainActivity with key_enter 1 on this path.
        assertEquals(1, main.getIntExtra("key_enter", 0))
        assertTrue(activity.isFinishing)
        val controller = Robolectric.buildActivity(MainActivity::class.java, main).setup()
        val page = controller.get()
            .supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment
        assertTrue(page is WifiNavFragment)
        // closed, so that its page does not go on acting on later tests' logins (the view models outlive a test)
        controller.pause().stop().destroy()
    }

    @Test
    fun laterLaunchGoesStraightThroughTheSplashIntoMain() {
        // a paid user, with the tracker's state as in a new process
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "paid1")
        // The tracker server is given buy data for this device's ANDROID_ID.
        tracker.attribute("paid1", "fb", "spring")
        // Nulling these fields is how the tracker's state as in a new process is set up.
        BuyTrackerImpl::class.java.getDeclaredField("context").apply { isAccessible = true }.set(BuyTracker.INSTANCE, null)
        BuyTrackerHelper::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.set(null, null)
        // The agreement is already stored, so the splash shows no tips and the deferred init can
        // run at once.
        AppState.setUserAgreementAccepted(true)
        (app as ApplicationProxy).initQuizApplication()
        // Before the buy data arrives, the ad SDK is set up with [0].
        assertArrayEquals(intArrayOf(0), TTAdSdk.config!!.directDownloadNetworkType)
        // Granted here so the splash asks for nothing and goes straight on.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = launch()
        idle(8_000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fl_tips).visibility)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // the buy data, come after the ad init, gives the ad SDK the paid user's download network types
        val paidTypes = intArrayOf(4, 5, 3)
        // Polls up to 100 seconds of looper time for the buy data to reach the ad SDK config.
        repeat(100) { if (!TTAdSdk.config!!.directDownloadNetworkType.contentEquals(paidTypes)) idle(1_000) }
        assertArrayEquals(paidTypes, TTAdSdk.config!!.directDownloadNetworkType)
    }

    @Test
    fun homeKeyReopensTheSplashOnlyWhileInterruptIsEnabled() {
        // The receiver is registered with interrupt left off, so the first Home press must start
        // nothing.
        InterruptOpenAppReceiver.registerReceiver(app)
        val home = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")
        app.sendBroadcast(home)
        idle(250)
        assertNull(shadowOf(app).nextStartedActivity)

        InterruptOpenAppReceiver.setInterruptEnabled(true)
        // With interrupt on, a close-system-dialogs broadcast whose reason is not homekey still
        // starts nothing.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream"))
        idle(250)
        assertNull(shadowOf(app).nextStartedActivity)
        app.sendBroadcast(home)
        idle(250)
        val reopen = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, reopen.component!!.className)
        // The reopened splash carries key_enter 4, and the receiver records the interrupt.
        assertEquals(4, reopen.getIntExtra("key_enter", 0))
        assertTrue(InterruptOpenAppReceiver.isInterrupted())
        // Unregistered so it does not act on a later test's broadcasts.
        InterruptOpenAppReceiver.unregisterReceiver(app)
    }
}
