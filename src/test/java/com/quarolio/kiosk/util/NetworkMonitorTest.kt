/*
 * Drives NetworkMonitor through Robolectric's connectivity shadow. The monitor must report online
 * while the default network is active and validated, offline when the network drops or lacks
 * validation, and stop must leave no network callback registered.
 */
package com.quarolio.kiosk.util

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkMonitorTest {
    @Test
    fun onlineOnlyWhileTheDefaultNetworkIsThereAndValidated() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The shadow starts with an active default network, so the monitor reads online from the
        // first check.
        val network = cm.activeNetwork!!
        val monitor = NetworkMonitor(app)
        monitor.start()
        // The stand-in's callbacks arrive on the main looper.
        fun online(): Boolean {
            shadowOf(Looper.getMainLooper()).idle()
            return monitor.isOnline().value
        }
        assertTrue(online())

        // The Wi-Fi network is lost, then comes back.
        shadowOf(cm).setDefaultNetworkActive(false)
        assertFalse(online())
        shadowOf(cm).setDefaultNetworkActive(true)
        assertTrue(online())
        // Internet without validation (a captive portal) counts as offline.
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        assertFalse(online())

        monitor.stop()
        // Every callback that start registered must be unregistered by stop.
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }
}
