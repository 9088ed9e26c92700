/*
 * Checks WifiModel on its own, without the main page: the order of its Wi-Fi states as the switch,
 * the location permission and the connection change, and the scan results it publishes. The model
 * is taken from a bare FragmentActivity and attached, and each change made through WifiTestEnv is
 * read only when refreshPermission runs. The list test sets the scan results before attaching, so
 * attach publishes them.
 */
package com.alnoren.quizgame.function.wifi

import android.Manifest
import android.net.wifi.WifiManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.function.wifi.main.LocationDeniedState
import com.alnoren.quizgame.function.wifi.main.WifiConnectedState
import com.alnoren.quizgame.function.wifi.main.WifiDisabledState
import com.alnoren.quizgame.function.wifi.main.WifiDisconnectedState
import com.alnoren.quizgame.function.wifi.main.WifiModel
import com.alnoren.quizgame.function.wifi.main.list.WifiScanListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WifiPagesTest {

    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        WifiTestEnv.init()
    }

    @Test
    fun wifiStateFollowsTheSwitchThePermissionAndTheConnection() {
        // The model is scoped to a plain FragmentActivity, so nothing on the main page drives it.
        val model = ViewModelProvider(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
            .get(WifiModel::class.java)
        model.attach()
        WifiTestEnv.setWifi(false)
        // Each refreshPermission call after a setWifi change re-reads the state, so the states are
        // checked strictly in the order disabled, location denied, disconnected, connected.
        model.refreshPermission()
        assertEquals(WifiDisabledState, model.wifiState.value)
        WifiTestEnv.setWifi(true)
        model.refreshPermission()
        assertEquals(LocationDeniedState, model.wifiState.value)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        model.refreshPermission()
        assertEquals(WifiDisconnectedState, model.wifiState.value)
        WifiTestEnv.setWifi(true, "Home")
        model.refreshPermission()
        assertEquals(WifiConnectedState, model.wifiState.value)
        // The connected state's status text is the SSID that setWifi connected to.
        assertEquals("Home", model.wifiState.value!!.getStatusText())
    }

    @Test
    fun wifiListPublishesTheScanResultsAndStopsAtTheAdaptersHiddenColour() {
        WifiTestEnv.setWifi(true, "Home")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = app.getSystemService(WifiManager::class.java)
        // Levels 1 and 3 give signals of -50 and -70 dBm, so Home is the stronger network.
        shadowOf(wifi).setScanResults(listOf(WifiTestEnv.scanResult("Home", 1), WifiTestEnv.scanResult("Cafe", 3)))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = ViewModelProvider(activity).get(WifiModel::class.java)
        val error = runCatching {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, WifiScanListFragment()).commitNow()
        }.exceptionOrNull()
        // WifiScanListAdapter's Color.parseColor("") is a hidden string: the page stops there.
        assertTrue(error is StringIndexOutOfBoundsException && error.stackTrace.any { it.className.endsWith("WifiScanListAdapter") })
        // attach runs after the failed commit and still publishes the results in scan order, Home
        // and then Cafe.
        model.attach()
        assertEquals(listOf("Home", "Cafe"), model.scanResults.value!!.map { it.SSID })
        // The connected scan result is the one whose SSID matches the connection that setWifi
        // made, which is Home.
        assertEquals("Home", com.alnoren.quizgame.utils.WifiUtil.getConnectedScanResult()!!.SSID)
    }
}
