/*
 * Exercises NetworkUtils.isConnected and NetStateMonitor against Robolectric's ConnectivityManager
 * shadow. The capabilities helper builds NetworkCapabilities with the chosen transports and, by
 * default, internet access. The tests either install these for the active network or pass them
 * straight into the monitor's callbacks as the system would, then check the types the monitor
 * reports and the alerts it raises.
 */
package lga.lib.base.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import lga.lib.base.util.NetworkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetStateMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(ConnectivityManager::class.java)

    private fun capabilities(vararg transports: Int, internet: Boolean = true): NetworkCapabilities =
        ShadowNetworkCapabilities.newInstance().also { caps ->
            transports.forEach { shadowOf(caps).addTransportType(it) }
            if (internet) shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
        }

    @Test
    fun isConnectedAnswersFromTheActiveNetwork() {
        // Wi-Fi with internet counts as connected; without the internet capability it does not,
        // and neither does a state with no active default network.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities(TRANSPORT_WIFI))
        assertTrue(NetworkUtils.isConnected(app))
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities(TRANSPORT_WIFI, internet = false))
        assertFalse(NetworkUtils.isConnected(app))
        shadowOf(manager).setDefaultNetworkActive(false)
        assertFalse(NetworkUtils.isConnected(app))
    }

    @Test
    fun reportsEachNetworkTypeOnceAndAlertsWhenTheLastIsLost() {
        val types = mutableListOf<Int>()
        var alerts = 0
        val monitor = NetStateMonitor(app, { alerts++ }, { types += it })
        monitor.registerNetStateMonitor()
        assertTrue(monitor in shadowOf(manager).networkCallbacks)

        val wifi = ShadowNetwork.newInstance(100)
        // Four reports give three types, each reported once, and a lone ethernet network is
        // reported as TYPE_TEST.
        monitor.onCapabilitiesChanged(wifi, capabilities(TRANSPORT_WIFI, TRANSPORT_CELLULAR))
        monitor.onCapabilitiesChanged(wifi, capabilities(TRANSPORT_WIFI))
        monitor.onCapabilitiesChanged(ShadowNetwork.newInstance(101), capabilities(TRANSPORT_CELLULAR))
        monitor.onCapabilitiesChanged(ShadowNetwork.newInstance(102), capabilities(TRANSPORT_ETHERNET))
        assertEquals(listOf(monitor.TYPE_WIFI, monitor.TYPE_CELLULAR, monitor.TYPE_TEST), types)
        // 0b11 is read as both Wi-Fi and cellular, while each single type is read only as itself.
        assertTrue(monitor.isWifi(0b11) && monitor.isCellular(0b11))
        assertFalse(monitor.isWifi(monitor.TYPE_CELLULAR) || monitor.isCellular(monitor.TYPE_WIFI))

        // Another network is still active when Wi-Fi is lost, so no alert is expected.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities(TRANSPORT_CELLULAR))
        monitor.onLost(wifi)
        assertEquals(0, alerts)
        shadowOf(manager).setDefaultNetworkActive(false) // the system then calls onLost
        // With no active network left, that loss raises the single alert.
        assertEquals(1, alerts)

        monitor.unRegisterNetStateMonitor()
        assertFalse(monitor in shadowOf(manager).networkCallbacks)
    }
}
