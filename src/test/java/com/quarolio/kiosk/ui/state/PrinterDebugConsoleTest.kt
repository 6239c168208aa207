package com.quarolio.kiosk.ui.state

import android.app.Application
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.ManifestProvidersRunner
import com.quarolio.kiosk.di.AppContainer
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.standin.CardPrinterStandIn
import com.quarolio.kiosk.standin.PortalStandIn
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(ManifestProvidersRunner::class)
@Config(application = Application::class)
class PrinterDebugConsoleTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val portal = PortalStandIn.start(PortalStandIn.DEFAULT_SEED).also { it.trustByDefault() }
    private val printer = CardPrinterStandIn()
    private val viewModels = ViewModelStore()

    @After
    fun stop() {
        viewModels.clear()
        printer.close()
        portal.stop()
    }

    /**
     * Polls for up to 30 seconds, running queued main-looper tasks and sleeping 10 ms between
     * checks.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun openingAndClosingTheConsoleShowsTheScanAndReportsToThePortal() {
        AndroidKeyStoreProvider.install()
        portal.setPrinterAddress("127.0.0.1:${printer.port}")
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putString("server_url", portal.url())
            putString("pairing_token", "mdm-token-lobby")
        })
        val container = AppContainer(app)
        runBlocking { container.store.clearCredentials() }
        val vm = ViewModelProvider(viewModels, KioskViewModel.Factory(container))[KioskViewModel::class.java]
        // This is a lambda, so every call reads the latest UI state.
        val state = { vm.uiState.value }
        await("Welcome") { state().screen is KioskScreen.Welcome && state().config != null }
        // The boot scan runs before the config is there; a scan already running is not started again.
        await("the boot scan") { !state().printerDebugScanning && state().printerDebugLogs.any { it.contains("Scan complete") } }

        vm.setDebugOpen(true)
        await("a scan") { state().printerDebugLogs.any { it.endsWith("Scan complete — 1 printer(s)") } }
        val logs = state().printerDebugLogs
        assertTrue(logs.toString(), logs.any { it.endsWith("Debug console opened") })
        assertTrue(logs.toString(), logs.any { it.endsWith("Port ${printer.port} open at 127.0.0.1") })

        vm.setDebugOpen(false)
        await("the close report") { portal.debugConsoleReports().isNotEmpty() }
        assertTrue(!state().printerDebugOpen)

        // The portal opens it again through the print poll.
        portal.requestDebugConsole(true)
        // idleFor advances the main looper's clock by six seconds and runs the delayed tasks that
        // fall due, which lets the print poll fetch the portal's request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        await("the portal's open") { state().printerDebugOpen }
        // The container is local to this test, so its database is closed here rather than in stop.
        container.database.close()
    }
}
