/*
 * Drives the speed-up and security activities, and the security and speed-test fragments hosted in
 * a bare activity, by moving the main looper's clock forward with idle to step through their timed
 * stages. Before each test, setUp resets the shared WifiTestEnv and connects Wi-Fi to "Home",
 * which is the name the speed-up page shows. Small extension helpers read view visibility,
 * RecyclerViews and row text. The speed-test case is the only one that also uses a local server
 * and real sleeps, so work running outside the main looper can finish.
 */
package com.alnoren.quizgame.function.wifi

import android.app.Activity
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.function.wifi.WifiTestEnv.idle
import com.alnoren.quizgame.function.wifi.security.WifiSecurityActivity
import com.alnoren.quizgame.function.wifi.security.WifiSecurityFragment
import com.alnoren.quizgame.function.wifi.speedtest.WifiSpeedTestFragment
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.xtwxgr.dragonwifiassistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import speedtestserver.SpeedTestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WifiFunctionsTest {

    @Before
    fun setUp() {
        // init runs before any activity is built, so Lottie tasks run inline and App holds this
        // test's application.
        WifiTestEnv.init()
        WifiTestEnv.setWifi(true, "Home")
    }

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id)
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
     * requires the list to have been laid out first.
     */
    private fun RecyclerView.rowText(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun speedUpAddsAStepEvery1600msThenAdThenResultAndBackReturnsOk() {
        // setup() takes the activity through create, start, resume and visible before the asserts
        // read its views.
        val activity = Robolectric.buildActivity(WifiSpeedUpActivity::class.java).setup().get()
        assertEquals("Home", activity.findViewById<TextView>(R.id.tv_wifi_name).text.toString())
        // The window is made visible so the prepare animation can start at all; without this the
        // list would never appear.
        WifiTestEnv.show(activity)
        idle(100) // the prepare animation ends: the list shows with its first step
        val rows = activity.rows(R.id.rv_speed_up_process)
        assertTrue(activity.visible(R.id.cl_function_container))
        assertEquals(1, rows.adapter!!.itemCount)
        // One 1600 ms step interval adds the second row and marks the first one done.
        idle(1600)
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("Done", rows.rowText(0, R.id.tv_speed_step_state))
        assertEquals("Running", rows.rowText(1, R.id.tv_speed_step_state))
        activity.onBackPressed() // during the scan Back only stops the animation
        assertFalse(activity.isFinishing)
        // 1600 * 3 + 2000 = 6800 ms: three more step intervals followed by 2000 ms for the result
        // and the interstitial.
        idle(1600 * 3 + 2000) // last steps, the result tick, the interstitial
        assertTrue(activity.visible(R.id.cl_result_container))
        // The shown speed-up result is a whole number, and the test only requires it to fall
        // between 15 and 39.
        assertTrue(activity.findViewById<TextView>(R.id.tv_speed_result).text.toString().toInt() in 15..39)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // RESULT_OK is the result that the main page's speed-up button turns into its daily reward
        // (see WifiNavTest).
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun securityCheckShowsATipASecondThenTheResultAndIgnoresBackUntilThen() {
        val activity = Robolectric.buildActivity(WifiSecurityActivity::class.java).setup().get()
        // idle(0) runs only the tasks already due, which shows the first tip without moving the
        // clock.
        idle(0)
        val rows = activity.rows(R.id.rv_wifi_security_tips)
        assertEquals(1, rows.adapter!!.itemCount)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        idle(1000)
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.v_tips_mask).visibility)
        // 3000 + 2000 ms brings the tip count to four and then shows the result; only after that
        // does Back finish the activity.
        idle(3000 + 2000) // the other tips, the result tick, the interstitial
        assertEquals(4, rows.adapter!!.itemCount)
        assertTrue(activity.visible(R.id.cl_result_container) && activity.visible(R.id.iv_btn_back))
        assertFalse(activity.visible(R.id.rv_wifi_security_tips))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * commitNow adds the fragment synchronously, so its views can be found as soon as host
     * returns.
     */
    private fun host(fragment: Fragment): FragmentActivity =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }

    @Test
    fun hostedSecurityFragmentRunsToItsResult() {
        val activity = host(WifiSecurityFragment())
        // 4000 + 2000 ms covers the same total as the activity run: four tips one second apart,
        // then the result and the interstitial.
        idle(4000 + 2000)
        assertTrue(activity.visible(R.id.cl_result_container))
        assertFalse(activity.visible(R.id.cl_function_container))
    }

    @Test
    fun hostedSpeedTestMeasuresAgainstTheServerAndADisconnectEndsIt() {
        // The server is stopped in finally, so a failed assertion does not leave it running into
        // later tests.
        val server = SpeedTestServer.startLocal()
        try {
            val fragment = WifiSpeedTestFragment()
            val activity = host(fragment)
            // The loop waits up to 20 s of real time. Each pass moves the looper 100 ms and then
            // sleeps 20 ms so the transfer threads can make progress.
            val deadline = System.currentTimeMillis() + 20_000
            while (!activity.visible(R.id.cl_result_container) && System.currentTimeMillis() < deadline) {
                idle(100)
                Thread.sleep(20)
            }
            assertTrue(activity.visible(R.id.cl_result_container))
            // Exactly 2 * 1024 * 1024 = 2,097,152 bytes must pass in each direction.
            assertEquals(2L * 1024 * 1024, server.bytesSent)
            assertEquals(2L * 1024 * 1024, server.bytesReceived)
            assertTrue(activity.findViewById<TextView>(R.id.tv_speed_result_unit).text.toString() in listOf("KB/s", "MB/s"))
            assertTrue(activity.findViewById<TextView>(R.id.tv_network_daley).text.toString().toLong() >= 0)

            // Back on the result view leads to the start view, whose start button is clicked next.
            fragment.onBackPressed() // back from the result to the start view
            activity.findViewById<View>(R.id.tv_btn_start).performClick()
            assertTrue(activity.visible(R.id.tv_btn_stop))
            // A Wi-Fi NETWORK_STATE_CHANGED broadcast that carries a DISCONNECTED NetworkInfo
            // stops the running test; idle(0) delivers it.
            activity.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, WifiTestEnv.wifiInfo(NetworkInfo.State.DISCONNECTED)))
            idle(0)
            assertEquals("Network error, please retry", ShadowToast.getTextOfLatestToast())
            assertTrue(activity.visible(R.id.tv_btn_start))
        } finally {
            server.stop()
        }
    }
}
