/*
 * Robolectric tests of the lock screen. A screen-off broadcast is handed straight to the receiver
 * held by ScreenManager, and it should start LsActivity unless KEY_LOCK_SCREEN_ENABLE in
 * ls_lslib_prefs is false. LsActivity's pager should open on item 1 and finish when moved to item
 * 0. Its setting button should lead to LsSettingActivity, whose switch value is checked in the
 * prefs after that page is torn down. Every test calls ServerConfig.init first and reads results
 * from the same SharedPreferences file the library writes.
 */
package com.ls.lslib

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.AppState
import com.alnoren.quizgame.common.ScreenManager
import com.ls.lslib.activity.LsActivity
import com.ls.lslib.activity.LsSettingActivity
import com.ls.lslib.server.ServerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockScreenTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the store from the current test's application. Robolectric
     * gives each test a fresh application, so prefs written in one test are not seen by the next.
     */
    private val prefs get() = app.getSharedPreferences("ls_lslib_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        ServerConfig.init(app)
    }

    @Test
    fun screenOffThroughScreenManagerOpensLockScreenOnlyWhileSettingIsOn() {
        // A dynamic proxy serves as AppFacade, and every call on it returns null. A method with a
        // primitive return type would throw on that null, so this works only while AppState.init
        // calls nothing of that kind.
        val facade = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppFacade::class.java)) { _, _, _ -> null }
        AppState.init(app, facade as AppFacade)
        LsInfoFlowSdk.init(app)
        // Reflection reads the receiver from the ScreenManager object's screenReceiver field. The
        // test then calls onReceive directly instead of relying on a broadcast reaching a
        // registered receiver.
        val receiver = ScreenManager::class.java.getDeclaredField("screenReceiver")
            .apply { isAccessible = true }.get(ScreenManager) as BroadcastReceiver
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
        // nextStartedActivity removes the oldest recorded start from the shadow's queue, so the
        // later check sees only what the second broadcast started.
        assertEquals(LsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // commit writes synchronously, so the disabled flag is in place before the next broadcast
        // is handled.
        prefs.edit().putBoolean("KEY_LOCK_SCREEN_ENABLE", false).commit()
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
        // Null means nothing was started: with the flag false, screen off must leave the lock
        // screen closed.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun lockScreenOpensOnNewsPageAndSwipingToBlankPageClosesIt() {
        val activity = Robolectric.buildActivity(LsActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        // Item 1 is where the lock screen opens. Moving the pager to item 0 is expected to finish
        // the activity at once, with no looper idling in between.
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsButtonOpensSettingPageWhoseSwitchIsSavedOnLeaving() {
        val lock = Robolectric.buildActivity(LsActivity::class.java).setup().get()
        lock.findViewById<android.view.View>(R.id.setting_button)!!.performClick()
        val started = shadowOf(lock).nextStartedActivity
        // The recorded intent is then passed to a new LsSettingActivity, so it gets the same
        // extras the lock screen sent.
        assertEquals(LsSettingActivity::class.java.name, started.component!!.className)

        val controller = Robolectric.buildActivity(LsSettingActivity::class.java, started).setup()
        assertFalse("stays open on the setting page", controller.get().isFinishing)
        val lockSwitch = controller.get().findViewById<android.view.View>(R.id.lock_switch)!!
        assertTrue("on by default", lockSwitch.isSelected)
        // The switch shows its state through isSelected, which each click toggles.
        lockSwitch.performClick()
        assertFalse(lockSwitch.isSelected)
        controller.get().findViewById<android.view.View>(R.id.back_button)!!.performClick()
        assertTrue(controller.get().isFinishing)
        // Finishing does not run the lifecycle under Robolectric, so pause, stop and destroy are
        // driven by hand. Idling the main looper then runs any work posted during teardown before
        // the prefs are read.
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()

        assertFalse(prefs.getBoolean("KEY_LOCK_SCREEN_ENABLE", true))
        // Both times only need to have been written, that is, be greater than the default 0; their
        // exact values are not checked.
        assertTrue(prefs.getLong("KEY_LOCK_SCREEN_SAVE_TIME", 0) > 0)
        assertTrue(prefs.getLong("KEY_LOCK_SCREEN_DISABLE_TIME", 0) > 0)
    }

    @Test
    fun settingPageClosesWhenPausedWithScreenOffAndUnchangedSwitchWritesNothing() {
        val controller = Robolectric.buildActivity(LsSettingActivity::class.java).setup()
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        // With isInteractive false, PowerManager reports the screen as off, so the pause looks
        // like the screen turning off.
        shadowOf(power).setIsInteractive(false)
        controller.pause()
        assertTrue(controller.get().isFinishing)
        controller.stop().destroy()
        // The switch was never touched, so no save time may be stored after teardown.
        assertFalse(prefs.contains("KEY_LOCK_SCREEN_SAVE_TIME"))
    }
}
