package com.quarolio.kiosk.data.repository

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.OutboxStatus
import com.quarolio.kiosk.data.local.RemoteVisit
import com.quarolio.kiosk.data.local.VisitSyncState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VisitRepositoryTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), KioskDatabase::class.java)
        .allowMainThreadQueries().build()
    private var now = 1_000L
    private val visits = VisitRepository(db, clock = { now })

    @After
    fun close() = db.close()

    @Test
    fun onSiteMergesLocalVisitsWithThePortalList() = runBlocking {
        val local = visits.signIn(NewVisit("Ada"), null)
        visits.replaceOnSite(
            listOf(
                RemoteVisit("srv-1", visitorName = "Grace", signedInAt = 500L),
                // The portal's copy of the local visit is listed once, as the local one.
                RemoteVisit("srv-2", clientUuid = local.clientUuid, visitorName = "Ada", signedInAt = 1_000L),
            )
        )
        assertEquals(listOf(local.clientUuid to true, "srv-1" to false), visits.onSite().map { it.key to it.local })
    }

    @Test
    fun acceptedSignInsMarkTheVisitSyncedAndRejectedOnesRejected() = runBlocking {
        val accepted = visits.signIn(NewVisit("Ada"), null)
        val rejected = visits.signIn(NewVisit("Bob"), null)
        val batch = visits.claimBatch()
        assertEquals(2, batch.size)
        val byVisit = batch.associateBy { it.payload["clientUuid"].toString().trim('"') }
        visits.applyResults(
            listOf(
                EventOutcome.Accepted(byVisit.getValue(accepted.clientUuid).eventId, "srv-9"),
                EventOutcome.Rejected(byVisit.getValue(rejected.clientUuid).eventId, "VALIDATION"),
            )
        )
        assertEquals(VisitSyncState.SYNCED, db.visits().get(accepted.clientUuid)!!.syncState)
        assertEquals("srv-9", db.visits().get(accepted.clientUuid)!!.serverVisitId)
        assertEquals(VisitSyncState.REJECTED, db.visits().get(rejected.clientUuid)!!.syncState)
        assertEquals(OutboxStatus.DONE, db.outbox().get(byVisit.getValue(accepted.clientUuid).eventId)!!.status)
        assertEquals("VALIDATION", db.outbox().get(byVisit.getValue(rejected.clientUuid).eventId)!!.lastError)
        // A synced visit the portal no longer lists is signed out; the unsynced one stays.
        now = 2_000L
        visits.replaceOnSite(emptyList())
        assertEquals(2_000L, db.visits().get(accepted.clientUuid)!!.signedOutAt)
        assertEquals(listOf(rejected.clientUuid), visits.onSite().map { it.key })
    }

    @Test
    fun anUnreadableOutboxPayloadIsQuarantinedNotSent() = runBlocking {
        val visit = visits.signIn(NewVisit("Ada"), null)
        val event = db.outbox().forVisit(visit.clientUuid).single()
        db.outbox().insert(event.copy(eventId = "bad", payloadJson = "not json"))
        assertEquals(listOf(event.eventId), visits.claimBatch().map { it.eventId })
        assertEquals(OutboxStatus.FAILED, db.outbox().get("bad")!!.status)
        assertNotNull(db.quarantine().all().single { it.source == "outbox_event:bad" && it.raw == "not json" })
    }
}
