/*
 * Tests the shared app layer on Robolectric. Each test gets fresh activities, while process-wide
 * objects such as DialogManager, the preference stores and ScreenManager carry over between tests.
 * setUp installs an AppFacade before every test. Its dialog priority list drives the queue order,
 * and HighDialog and LowDialog share the tag page, so one dismissByTag call reaches both.
 */
package com.alnoren.quizgame.common

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.dialog.DialogManager
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.pref.SharedPrefs
import com.alnoren.quizgame.common.statistic.StatisticHelper
import com.alnoren.quizgame.common.tracking.RetentionTracker
import com.alnoren.quizgame.statistic.NewUserStatistic
import com.cs.statistic.StatisticsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonJobsTest {

    /**
     * A minimal concrete BaseDialog with a caller-chosen tag.
     */
    open class TestDialog(activity: Activity, tag: String) : BaseDialog<TestDialog>(activity, tag) {
        override fun isFullScreen() = false
    }
    class HighDialog(activity: Activity) : TestDialog(activity, "page")
    class LowDialog(activity: Activity) : TestDialog(activity, "page")

    /**
     * handlesBack is what onBackPressed returns, so the test can switch whether the page consumes
     * Back.
     */
    class BackPage : BaseFragment() {
        var handlesBack = true
        override fun onBackPressed() = handlesBack
    }
    class HostActivity : BaseActivity()

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppState.init(app, object : AppFacade {
            override fun isLoggedIn() = false
            override fun isDebugEnabled() = false
            override fun getAppId() = ""
            override fun getProcessName() = ""
            // Earlier classes have higher priority: HighDialog outranks LowDialog in the queue.
            override fun getDialogPriorities(): Array<KClass<out BaseDialog<*>>> = arrayOf(HighDialog::class, LowDialog::class)
        })
    }

    @Test
    fun queuedDialogsShowOneAtATimeByPriority() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = TestDialog(activity, "other")
        val low = LowDialog(activity)
        val high = HighDialog(activity)
        // first shows at once; low and high wait in the queue because a dialog is already up.
        first.show()
        low.show()
        high.show()
        assertTrue(first.isShowing)
        assertFalse(low.isShowing || high.isShowing)

        // Dismissing first shows the highest-priority waiting dialog, so high goes ahead of low
        // even though low was shown earlier.
        first.dismiss()
        assertTrue(high.isShowing)
        assertFalse(low.isShowing)
        assertTrue(DialogManager.isShowing(HighDialog::class.java))

        high.dismiss()
        assertTrue(low.isShowing)
        val direct = TestDialog(activity, "other")
        // showDirect skips the queue, so direct shows alongside low.
        direct.showDirect()
        assertTrue(direct.isShowing && low.isShowing)

        // Tag page dismisses low only; direct has tag other and stays.
        DialogManager.dismissByTag("page")
        assertFalse(low.isShowing)
        assertTrue(direct.isShowing)
        direct.dismiss()
        // hasShowing turns false only once every dialog has been dismissed.
        assertFalse(DialogManager.hasShowing())
    }

    @Test
    fun aHiddenDialogHoldsNoQueueAndEqualPrioritiesAllShow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = TestDialog(activity, "other")
        val hidden = TestDialog(activity, "other")
        first.show()
        hidden.showDirect()
        // A dialog that is hidden, not dismissed, no longer blocks the queue: dismissing first
        // still lets low1 show.
        hidden.hide()
        val low1 = LowDialog(activity)
        val low2 = LowDialog(activity)
        low1.show()
        low2.show()
        first.dismiss()
        assertTrue(low1.isShowing)
        low1.dismiss()
        // Equal priorities show one after another, in the order they were queued.
        assertTrue(low2.isShowing)
        low2.dismiss()
        hidden.dismiss()
        assertFalse(DialogManager.hasShowing())
    }

    @Test
    fun oneStoreBehindBothPreferenceNames() {
        // Written through PrefManager and read through SharedPrefs after apply; the read sees 42,
        // so both names lead to one store.
        PrefManager.getInstance().put("key_last_denied_permission_time", 42L)
        PrefManager.getInstance().apply()
        assertEquals(42L, SharedPrefs.getInstance().get("key_last_denied_permission_time", 0L))

        // The agreement flag set through AppState lands under key_agree_user_agreement in
        // PrefManager's store.
        AppState.setUserAgreementAccepted(true)
        assertTrue(PrefManager.getInstance().getBoolean("key_agree_user_agreement", false))
        assertTrue(AppState.isUserAgreementAccepted())
    }

    @Test
    fun statisticsWaitForStartAndStopWhenDisabled() {
        // A live list of uploaded events, read again after each step.
        val uploaded = StatisticsManager.uploaded
        StatisticHelper.init(103, 7)
        StatisticHelper.setEnabled(true)
        // Events logged before start are held back. start then uploads them with the two numbers
        // given to init and the event's arguments in order.
        NewUserStatistic.uploadButtonClick("2", "1")
        assertTrue(uploaded.isEmpty())

        StatisticHelper.start()
        assertEquals(listOf(StatisticsManager.Event(103, 7, "new_user_button_click", listOf("2", "1"))), uploaded)

        StatisticHelper.setEnabled(false)
        // After setEnabled(false), new events are dropped, so the count stays at one.
        NewUserStatistic.uploadGiveUp()
        assertEquals(1, uploaded.size)
    }

    @Test
    fun nextDayOpenAndNextDayAlarmEachRecordOnce() {
        val prefs = SharedPrefs.getInstance()
        // A first-open time one day back makes the next activity start count as a next-day open.
        val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L
        RetentionTracker.registerOpenRetain(app, yesterday)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(prefs.getBoolean("key_af_next_day_open_retain", false))
        // The flag is cleared by hand, and the next resume must not set it again, because the
        // tracker stops listening after its first record.
        prefs.putBoolean("key_af_next_day_open_retain", false)
        prefs.apply()
        controller.pause().resume()
        assertFalse("unregistered after recording", prefs.getBoolean("key_af_next_day_open_retain", false))

        // Scheduling from now sets an alarm in the future and records nothing yet. The
        // upload_next_day_keep broadcast sets the flag once the looper runs the receiver.
        RetentionTracker.scheduleNextDayRetain(app, System.currentTimeMillis())
        assertFalse(prefs.getBoolean("key_af_next_day_retain", false))
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
        app.sendBroadcast(Intent("upload_next_day_keep"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean("key_af_next_day_retain", false))
    }

    @Test
    fun backGoesToThePageFirst() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val page = BackPage()
        // commitNow attaches the page before the isActive check and the Back calls.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertTrue(page.isActive())
        assertSame(page, BaseFragment.FragmentHandler(page).getFragment())
        // The page consumes the first Back, so the activity stays. After the page declines,
        // BaseActivity falls through to finishing.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        page.handlesBack = false
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun screenBroadcastsReachListeners() {
        val seen = ArrayList<String>()
        // ScreenManager registers once per process; an earlier test's application may hold it.
        val receiver = ScreenManager::class.java.getDeclaredField("screenReceiver")
            .apply { isAccessible = true }.get(ScreenManager) as android.content.BroadcastReceiver
        // runCatching absorbs the error raised when the receiver is not registered with this
        // application.
        runCatching { app.unregisterReceiver(receiver) }
        // Registered on this test's application for the two actions the test sends.
        app.registerReceiver(receiver, android.content.IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_USER_PRESENT) })
        ScreenManager.addListener(object : ScreenManager.ScreenListener {
            override fun onScreenOn() { seen.add("on") }
            override fun onScreenOff() { seen.add("off") }
            override fun onUserPresent() { seen.add("present") }
        })
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Broadcasts are delivered only when the main looper is idled, and listeners see them in
        // send order.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("off", "present"), seen)
    }
}
