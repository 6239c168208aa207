package com.quarolio.kiosk.util

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
    private fun capabilities(vararg caps: Int): NetworkCapabilities =
        ShadowNetworkCapabilities.newInstance().also { nc -> caps.forEach { shadowOf(nc).addCapability(it) } }

    @Test
    fun onlineOnlyWhileTheDefaultNetworkIsValidated() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        val validated = capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(network, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET))
        val monitor = NetworkMonitor(app)
        assertFalse(monitor.isOnline().value)

        shadowOf(cm).setNetworkCapabilities(network, validated)
        monitor.start()
        assertTrue(monitor.isOnline().value)
        val callback = shadowOf(cm).networkCallbacks.single()
        callback.onLost(network)
        assertFalse(monitor.isOnline().value)
        callback.onCapabilitiesChanged(network, validated)
        assertTrue(monitor.isOnline().value)

        monitor.stop()
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }
}
