package com.quarolio.kiosk.ui.state

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.RemoteVisit
import com.quarolio.kiosk.data.models.LogoutLookupField
import com.quarolio.kiosk.data.repository.NewVisit
import com.quarolio.kiosk.data.repository.VisitRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Through SignOutFlow, the view model's sign-out paths, until the view model joins the build.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignOutFlowTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), KioskDatabase::class.java)
        .allowMainThreadQueries().build()
    private val visits = VisitRepository(db)
    private var syncs = 0
    private val flow = SignOutFlow(visits) { syncs++ }

    @After
    fun close() = db.close()

    private suspend fun signedOutPayloads() =
        db.outbox().due(Long.MAX_VALUE / 2, 100, 0).filter { it.type == "visit.signed_out" }.map { it.payloadJson }.sorted()

    @Test
    fun fromTheListByLookupAndByScanEachRecordTheSignOutEvent() = runBlocking {
        val listed = visits.signIn(NewVisit("Ada"), null)
        val looked = visits.signIn(NewVisit("Bob"), null)
        val scanned = visits.signIn(NewVisit("Cy"), null)
        visits.replaceOnSite(listOf(RemoteVisit("srv-1", visitorName = "Dee", signOutCode = "K7Q2ZZ", signedInAt = 1L)))

        assertTrue(flow.byVisit(listed.clientUuid) is SignOutOutcome.SignedOut)
        val code = looked.signOutCode.lowercase().chunked(3).joinToString("-")
        assertTrue(flow.byLookup(LogoutLookupField.CODE, code, SignOutRules(byCode = true)) is SignOutOutcome.SignedOut)
        assertTrue(flow.byScan(scanned.clientUuid) is SignOutOutcome.SignedOut)
        assertTrue(flow.byScan(" k7q2zz ") is SignOutOutcome.SignedOut)

        val expected = listOf(listed, looked, scanned).map { "{\"clientUuid\":\"${it.clientUuid}\"}" } + "{\"visitId\":\"srv-1\"}"
        assertEquals(expected.sorted(), signedOutPayloads())
        assertEquals(4, syncs)
        assertEquals(emptyList<String>(), visits.onSite().map { it.key })
    }

    @Test
    fun lookupHonoursTheConfigFlagsAndRefusesAnAmbiguousMatch() = runBlocking {
        visits.signIn(NewVisit("Ann", visitorPhone = "+44 20 7946 0958"), null)
        visits.signIn(NewVisit("ann"), null)
        val byName = SignOutRules(byName = true, byPhone = true)
        assertEquals(SignOutOutcome.Refused("This lookup method is not enabled"),
            flow.byLookup(LogoutLookupField.EMAIL, "a@b.c", byName.copy(anonymous = true)))
        assertEquals(SignOutOutcome.Refused("Anonymous sign-out is not enabled for this device"),
            flow.byLookup(LogoutLookupField.NAME, "Ann", byName))
        assertEquals(SignOutOutcome.Refused(SignOutFlow.AMBIGUOUS),
            flow.byLookup(LogoutLookupField.NAME, " ANN ", byName.copy(anonymous = true)))
        assertEquals(SignOutOutcome.Refused("Enter your 6-character code"),
            flow.byLookup(LogoutLookupField.CODE, "ABC", SignOutRules(byCode = true)))
        assertEquals(emptyList<String>(), signedOutPayloads())
        // Phone numbers match on their digits.
        assertTrue(flow.byLookup(LogoutLookupField.PHONE, "(20) 7946-0958", byName.copy(anonymous = true)) is SignOutOutcome.SignedOut)
    }
}
