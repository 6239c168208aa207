/*
 * Checks one SyncEngine run against the portal fixture, with a clock the test moves. A 5xx
 * response backs the batch off and counts an attempt. The next due run applies each event's own
 * result: accepted events are done, rejected ones fail with the portal's code, and portal-side
 * active visits join the on-site list. A re-sent event answered "duplicate" counts as done, and
 * events flagged as future-stamped fail with CLOCK_REJECTION.
 */
package com.quarolio.kiosk.sync

import android.app.Application
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.data.local.OutboxStatus
import com.quarolio.kiosk.data.repository.NewVisit
import com.quarolio.kiosk.data.repository.VisitRepository
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncEngineTest {
    @Test
    fun aRunUploadsTheOutboxAppliesEachResultAndRefreshesTheOnSiteList() = PortalFixture().use { f ->
        f.pair()
        // Read by both clock lambdas, so assigning it moves time for the repository and the engine
        // together.
        var now = System.currentTimeMillis()
        val visits = VisitRepository(f.db, clock = { now })
        val credentials = suspend { f.store.getCredentials() }
        val engine = SyncEngine(
            visits, HttpSyncApi(credentials), clock = { now }, random = Random(7), onSite = HttpOnSiteApi(credentials),
        )
        runBlocking {
            val ann = visits.signIn(NewVisit("Ann"), null)
            val bob = visits.signIn(NewVisit("Bob"), null)
            visits.signOut(bob.clientUuid)
            // The fixture refuses every sign-out event with the code SIGN_OUT_CLOSED.
            f.portal.rejectEvents("visit.signed_out", "SIGN_OUT_CLOSED")
            f.portal.addActiveVisit("Walk-in", "Acme", "4321")
            // The one outbox event of this type for the visit; single throws if there are none or
            // several.
            suspend fun event(clientUuid: String, type: String) = f.db.outbox().forVisit(clientUuid).single { it.type == type }

            // A 5xx backs the batch off (30 s ±20 % at first) and counts an attempt.
            f.portal.failNextSync(503)
            val retry = engine.run() as SyncRunResult.RetryAt
            // 30 s ±20 % is 30,000 × 0.8 = 24,000 to 30,000 × 1.2 = 36,000 ms after now.
            assertTrue(retry.at - now in 24_000L..36_000L)
            assertEquals(1, event(ann.clientUuid, "visit.signed_in").attempts)

            // Moving the clock to the retry time makes the backed-off events due.
            now = retry.at
            assertEquals(SyncRunResult.Idle, engine.run())
            assertEquals(OutboxStatus.DONE, event(ann.clientUuid, "visit.signed_in").status)
            assertTrue(f.db.visits().get(ann.clientUuid)!!.serverVisitId!!.startsWith("visit-"))
            val signOut = event(bob.clientUuid, "visit.signed_out")
            assertEquals(OutboxStatus.FAILED to "SIGN_OUT_CLOSED", signOut.status to signOut.lastError)
            // local is false because this visitor came from the portal's active list, not from a
            // sign-in here.
            assertTrue(visits.onSite().any { it.visitorName == "Walk-in" && !it.local })

            // A reply lost after the portal applied the event: the re-send is answered "duplicate".
            f.db.outbox().update(event(ann.clientUuid, "visit.signed_in").eventId, OutboxStatus.PENDING, now, null)
            engine.run()
            assertEquals(OutboxStatus.DONE, event(ann.clientUuid, "visit.signed_in").status)
            assertEquals("duplicate", f.portal.events().last().status)

            // Events the portal names as stamped in the future are rejected for the clock.
            val carl = visits.signIn(NewVisit("Carl"), null)
            f.portal.futureTimestampNextSync()
            engine.run()
            val late = event(carl.clientUuid, "visit.signed_in")
            assertEquals(OutboxStatus.FAILED to SyncEngine.CLOCK_REJECTION, late.status to late.lastError)
        }
    }
}
