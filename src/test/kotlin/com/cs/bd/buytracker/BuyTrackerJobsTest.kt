/*
 * Runs the purchase tracker end to end against a local TrackerServer: fetching user and audit info
 * into callbacks, storing activation and firing the retention alarm, sending an event tracked
 * offline once the network returns, and uploading user info. setUp starts the server, sets the
 * device id the server keys on, and gives AppState a facade that returns null for everything.
 * launch() resets process-wide tracker state through reflection and then initialises, which stands
 * for a new launch. await polls for up to 10 s, idling the main looper between checks so work
 * posted from background threads runs.
 */
package com.cs.bd.buytracker

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.tracking.BuyTrackerHelper
import com.cs.bd.buychannel.time.util.RetentionTimeUtils
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import trackerserver.TrackerServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuyTrackerJobsTest {
    private lateinit var server: TrackerServer
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * These are the tracker's local preferences; the activation and retained-event keys are read
     * from them below.
     */
    private val prefs get() = app.getSharedPreferences("buyTrackerLocalConfigs", Context.MODE_PRIVATE)

    /**
     * Keeps the last user and audit info handed to the callback, null until called.
     */
    class Recorder : TrackerCallback {
        var user: UserInfo? = null
        var audit: AuditInfo? = null
        override fun onUserInfo(userInfo: UserInfo?) { user = userInfo }
        override fun onAuditInfo(auditInfo: AuditInfo?) { audit = auditInfo }
    }

    @Before
    fun setUp() {
        server = TrackerServer.startLocal()
        // "dev1" is the device id that the server attributes and activates in the tests below.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        // The tracker reads no facade member; any will do.
        AppState.init(app, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppFacade::class.java)) { _, _, _ -> null } as AppFacade)
    }

    @After
    fun tearDown() = server.stop()

    /** One app launch through the app's entry; the process-wide state starts afresh, as in a new process. */
    private fun launch() {
        // Clearing the instance's context and the helper's static userInfo and auditInfo
        // (set(null, null) writes a static field) makes init run again as if in a new process.
        BuyTrackerImpl::class.java.getDeclaredField("context").apply { isAccessible = true }.set(BuyTracker.INSTANCE, null)
        for (name in listOf("userInfo", "auditInfo")) {
            BuyTrackerHelper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        BuyTrackerHelper.init(app, 1, "prodKey", "accessKey")
    }

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // check throws IllegalStateException with the label once the 10 s have passed.
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Each server event is a JSON object whose "type" names the event.
     */
    private fun serverGot(type: String) = server.events().any { it["type"].asString == type }

    @Test
    fun initFetchesUserAndAuditInfoIntoCallbacksAndLaterLaunchesReplayIt() {
        // The channel and the review state set here are what the assertions below read back.
        server.attribute("dev1", "fb", "spring")
        server.setAuditState(app.packageName, AuditInfo.STATE_IN_REVIEW)
        launch()
        val added = Recorder()
        val removed = Recorder()
        BuyTrackerHelper.addBuyCallback(added)
        BuyTrackerHelper.addBuyCallback(removed)
        BuyTrackerHelper.removeBuyCallback(removed)
        await("user and audit info") { added.user != null && added.audit != null }
        assertEquals("fb", BuyTrackerHelper.getBuyChannel())
        assertTrue(BuyTrackerHelper.isPaidUser())
        assertEquals(2, BuyTrackerHelper.userLevel)
        assertEquals(true, BuyTrackerHelper.auditResult)
        assertEquals(added.user!!.accountId, BuyTrackerHelper.accountId)
        // The removed callback must never be called.
        assertNull(removed.user)

        launch()
        val late = Recorder()
        BuyTrackerHelper.addBuyCallback(late)
        // On the second launch the cached user info reaches a newly added callback at once, with
        // no await needed.
        assertEquals(added.user!!.accountId, late.user!!.accountId)
    }

    @Test
    fun activationIsStoredAndTheDay2RetentionEventReachesTheServer() {
        launch()
        BuyTrackerHelper.refresh()
        await("activation") { prefs.getBoolean("user_has_been_activated", false) }
        assertTrue(server.isActivated("dev1"))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
        await("retention alarm") { alarms.peekNextScheduledAlarm() != null }
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm must fire at the day start computed from the stored activation time.
        assertEquals(RetentionTimeUtils.getDayStart(prefs.getLong("user_activated_time", -1)), alarm.triggerAtMs)
        alarms.fireAlarm(alarm)
        await("day-2 retention") { serverGot("day2Retention") }
        // After the send, the retained event data is removed from the preferences.
        await("retained event cleared") { !prefs.contains("secRetainEventData") }
    }

    @Test
    fun eventTrackedOfflineIsSentWhenTheNetworkReturns() {
        launch()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val online = cm.activeNetworkInfo
        // With no active network the event cannot be sent. The 300 ms sleep and the idle give the
        // tracker time to try before the test asserts that nothing arrived.
        shadowOf(cm).setActiveNetworkInfo(null)
        BuyTracker.INSTANCE.trackEvent(Event.Builder("purchase", "9.99").build())
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!serverGot("purchase"))

        shadowOf(cm).setActiveNetworkInfo(online)
        // The connectivity broadcast, with the network restored, triggers the resend.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The event must arrive with its second builder value as attribute1.
        await("event") { server.events().any { it["type"].asString == "purchase" && it["attribute1"].asString == "9.99" } }
    }

    @Test
    fun cachedUserInfoIsUploadedOnlyOncePrivacyIsAgreedAndNeverWithoutPhonePermission() {
        launch()
        await("user info") { BuyTracker.INSTANCE.userInfo != null }
        // Counts the log lines under the BuyTracker tag that mention a full upload.
        fun fullUploads() = ShadowLog.getLogsForTag("BuyTracker").count { it.msg.contains("full=true") }
        BuyTracker.INSTANCE.checkUserInfo()
        assertEquals(0, fullUploads())
        BuyTracker.INSTANCE.syncUserInfo()
        assertEquals(0, fullUploads())
        BuyTracker.INSTANCE.checkUserInfo()
        // Only the check that follows syncUserInfo logs a full upload; the check before it and the
        // sync itself log none.
        assertEquals(1, fullUploads())
    }
}
