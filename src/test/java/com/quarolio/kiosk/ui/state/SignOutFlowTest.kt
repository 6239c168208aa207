/*
 * Checks SignOutFlow against an in-memory Room database: which lookups its rules refuse and with
 * what message, that refusals queue no sign-out event, and that a phone lookup matching one visit
 * signs it out.
 */
package com.quarolio.kiosk.ui.state

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.data.local.KioskDatabase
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignOutFlowTest {
    /**
     * Main-thread queries are allowed because the suspend calls run inside runBlocking on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), KioskDatabase::class.java)
        .allowMainThreadQueries().build()
    private val visits = VisitRepository(db)
    private val flow = SignOutFlow(visits) {}

    @After
    fun close() = db.close()

    /**
     * The payloads are sorted so that the comparison does not depend on outbox order.
     */
    private suspend fun signedOutPayloads() =
        db.outbox().due(Long.MAX_VALUE / 2, 100, 0).filter { it.type == "visit.signed_out" }.map { it.payloadJson }.sorted()

    @Test
    fun lookupHonoursTheConfigFlagsAndRefusesAnAmbiguousMatch() = runBlocking {
        visits.signIn(NewVisit("Ann", visitorPhone = "+44 20 7946 0958"), null)
        // A second visit whose name differs only in case sets up the ambiguous name match.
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
