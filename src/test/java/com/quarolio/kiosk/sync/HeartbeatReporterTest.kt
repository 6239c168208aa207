/*
 * Checks HeartbeatReporter against a portal fixture on port 443. A report carries the outbox
 * depth, the config version and the last print result. A rejected report sets PortalLink.rejected,
 * and reconnecting with a new pairing code makes the next report succeed and clears the flag. The
 * lambdas supply print, config and device state at the time of each report.
 */
package com.quarolio.kiosk.sync

import android.app.Application
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.data.repository.VisitRepository
import com.quarolio.kiosk.printing.PrintQueueState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeartbeatReporterTest {
    @Test
    fun aRejectedHeartbeatMarksTheKioskDisconnectedUntilItReconnectsByCode() = PortalFixture(443).use { f ->
        f.pair()
        // Shared with the reporter; the test reads its rejected flow after each report.
        val link = PortalLink()
        val heartbeat = HeartbeatReporter(
            visits = VisitRepository(f.db),
            db = f.db,
            api = HttpHeartbeatApi({ f.store.getCredentials() }),
            appVersion = "3.0.43",
            printState = { PrintQueueState("FAILED", "Out of ribbon", "p1") },
            configVersion = { f.db.config().current()?.configVersion },
            device = { DeviceStatus("WIFI", 80.0) },
            link = link,
        )
        runBlocking {
            assertTrue(heartbeat.report())
            val body = f.portal.heartbeats().last()
            // The body is the assertion message, so a failure shows the JSON that was sent.
            assertTrue(body, body.contains("\"outboxDepth\":0") && body.contains("\"configVersion\":\"v1\""))
            assertTrue(body, body.contains("\"lastPrintResult\":\"FAILED: Out of ribbon\""))

            // From here the stored credentials are refused, so report returns false.
            f.portal.revokeCredentials()
            assertFalse(heartbeat.report())
            assertTrue(link.rejected.value)

            f.portal.addPairingCode("222333")
            // The API reads credentials through a lambda on each call, so the next report uses the
            // ones this reconnect stores.
            f.repository.reconnectWithCode("222333")
            assertTrue(heartbeat.report())
            assertFalse(link.rejected.value)
        }
    }
}
