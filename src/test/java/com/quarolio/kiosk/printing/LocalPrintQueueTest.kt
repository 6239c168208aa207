package com.quarolio.kiosk.printing

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.badges.BadgeRenderer
import com.quarolio.kiosk.config.BadgeComposer
import com.quarolio.kiosk.config.ManagedConfig
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.PrintJobLocal
import com.quarolio.kiosk.data.local.PrintJobSource
import com.quarolio.kiosk.data.local.PrintJobStatus
import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.data.repository.PrintTarget
import com.quarolio.kiosk.data.repository.VisitRepository
import com.quarolio.kiosk.di.AppContainer
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import com.quarolio.kiosk.standin.CardPrinterStandIn
import com.quarolio.kiosk.standin.PortalStandIn
import com.quarolio.kiosk.ui.state.SignInFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class LocalPrintQueueTest {
    /**
     * The clock shared by the queue and the repositories built here, so the test can move time
     * forward to make retries due.
     */
    private var now = 1_000_000L

    /** The local print path as AppContainer wires it, on the fixture's paired database and config. */
    private fun queue(f: PortalFixture, visits: VisitRepository, discover: suspend (List<String>) -> List<String>? = { null }): Pair<BadgeComposer, LocalPrintQueue> {
        // The composer opens photos through the same repository that stored them.
        val composer = BadgeComposer(f.db, f.configCache, readPhoto = visits::readPhoto)
        val renderer = BadgeRenderer.withBundledFonts(f.app, composer::resolveImage)
        // `discover` defaults to returning null, meaning no alternative printer addresses are
        // found.
        val printer = ZebraCardPrinterPort(f.app, discover)
        // The queue reads this test's `now`, so the retry times it sets can be checked against the
        // clock and reached by moving it.
        return composer to LocalPrintQueue(f.db, visits, printer, renderBadge = { composer.render(it, renderer) }, clock = { now })
    }

    /**
     * Signs in as online with the printer ready, so the flow queues a print job at the composer's
     * print target.
     */
    private fun signIn(visits: VisitRepository, composer: BadgeComposer) = runBlocking {
        SignInFlow(visits, {}, composer::printTarget).signIn(SignInData("Ada Lovelace", "Analytical Engines"), online = true, printerReady = true)
    }

    /**
     * The outbox event types for one visit, in the order the DAO returns them.
     */
    private fun events(db: KioskDatabase, clientUuid: String) = runBlocking { db.outbox().forVisit(clientUuid).map { it.type } }

    @Test
    fun signInWithAConfiguredPrinterPrintsTheCardAndQueuesBadgePrinted() = CardPrinterStandIn().use { printer ->
        AndroidKeyStoreProvider.install()
        val portal = PortalStandIn.start(PortalStandIn.DEFAULT_SEED).also { it.trustByDefault() }
        portal.setPrinterAddress("127.0.0.1:${printer.port}")
        val container = AppContainer(ApplicationProvider.getApplicationContext())
        try {
            runBlocking {
                // The DataStore is one per process: forget an earlier test's pairing.
                container.store.clearCredentials()
                // Pairs through managed config, which downloads the config that names the printer
                // address.
                container.repository.pairWithManagedConfig(ManagedConfig(portal.url(), "mdm-token-lobby"))
            }
            val signedIn = signIn(container.visits, container.badgeComposer)
            // One pass prints the job queued at sign-in.
            runBlocking { container.localPrintQueue.processDue() }

            val job = printer.jobs.single()
            assertTrue(job.complete)
            // The printer received one complete job with a single image, and more than 10 000
            // bytes points to a rendered badge.
            assertTrue(job.images.single().size > 10_000)
            assertEquals(listOf("visit.signed_in", "badge.printed"), events(container.database, signedIn.clientUuid))
            // The state records the last result and the printer it came from.
            assertEquals(PrintQueueState("Printed", null, "p-lobby"), container.localPrintQueue.state.value)
        } finally {
            container.database.close()
            portal.stop()
        }
    }

    @Test
    fun aStoppedPrinterIsRetriedWithBackoffThenBadgePrintFailed() = PortalFixture().use { f ->
        val stopped = CardPrinterStandIn().apply { close() }
        f.portal.setPrinterAddress("127.0.0.1:${stopped.port}")
        f.pair()
        val visits = VisitRepository(f.db, clock = { now })
        val (composer, queue) = queue(f, visits)
        val signedIn = signIn(visits, composer)
        val jobs = f.db.printJobs()

        runBlocking {
            // The first attempt fails, and the job is put back as PENDING with one attempt
            // counted.
            queue.processDue()
            val retry = jobs.forVisit(signedIn.clientUuid).single()
            assertEquals(PrintJobStatus.PENDING to 1, retry.status to retry.attempts)
            // 3 s backoff, 0.7 to 1.3 of it: not due before 2.1 s.
            assertTrue(retry.nextAttemptAt in now + 2_100..now + 3_900)
            // At the same `now` the job isn't due yet, so this pass leaves the attempt count at 1.
            queue.processDue()
            assertEquals(1, jobs.forVisit(signedIn.clientUuid).single().attempts)
            // Each loop moves the clock to the job's next due time and runs a pass; with the first
            // attempt that makes `MAX_ATTEMPTS` in all.
            repeat(LocalPrintQueue.MAX_ATTEMPTS - 1) {
                now = jobs.forVisit(signedIn.clientUuid).single().nextAttemptAt
                queue.processDue()
            }
        }
        val failed = runBlocking { jobs.forVisit(signedIn.clientUuid).single() }
        assertEquals(PrintJobStatus.FAILED to LocalPrintQueue.MAX_ATTEMPTS, failed.status to failed.attempts)
        // The failure reason names how many attempts were made.
        assertTrue(failed.lastError!!.startsWith("Printer unreachable after 8 attempts"))
        // The failure is reported to the portal as `badge.print_failed` after the sign-in event.
        assertEquals(listOf("visit.signed_in", "badge.print_failed"), events(f.db, signedIn.clientUuid))
        assertEquals("Failed", queue.state.value.lastResult)
    }

    @Test
    fun aJobStrandedMidPrintFailsAsInterruptedAndAReprintKeyIsQueuedOnce() = runBlocking {
        // A fresh in-memory database for this test only.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), KioskDatabase::class.java).build()
        val printed = mutableListOf<PrinterTarget>()
        // A fake port that always succeeds and records each target it printed to.
        val port = object : PrinterPort {
            override suspend fun print(target: PrinterTarget, data: ByteArray) = PrintResult.Ok.also { printed.add(target) }
            override suspend fun status(target: PrinterTarget) = PrinterStatus(true)
        }
        val queue = LocalPrintQueue(db, VisitRepository(db), port, renderBadge = { byteArrayOf(1) }, clock = { now })
        // A job left in PRINTING with one attempt and due at 0, as if a process had stopped
        // mid-print.
        db.printJobs().insert(PrintJobLocal("stranded", "v-1", "p-1", "127.0.0.1:9100", "t", PrintJobStatus.PRINTING, 1, 0L, null, PrintJobSource.SIGN_IN))

        val target = PrintTarget("p-2", "127.0.0.1:9101", "t")
        // The first reprint with key `k-1` is queued; the same key again returns false and adds
        // nothing.
        assertTrue(queue.enqueueReprint("k-1", "v-1", target))
        assertFalse(queue.enqueueReprint("k-1", "v-1", target))
        queue.processDue()

        // `processDue` fails the stranded job with the `INTERRUPTED` reason instead of printing it
        // again.
        assertEquals(PrintJobStatus.FAILED to LocalPrintQueue.INTERRUPTED, db.printJobs().get("stranded")!!.let { it.status to it.lastError })
        assertEquals(PrintJobStatus.DONE, db.printJobs().get("reprint:k-1")!!.status)
        // Only the reprint was printed, with its address split into host and port.
        assertEquals(listOf(PrinterTarget("p-2", "127.0.0.1", 9101)), printed)
        db.close()
    }
}
