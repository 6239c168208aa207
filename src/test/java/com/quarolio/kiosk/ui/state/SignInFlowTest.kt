package com.quarolio.kiosk.ui.state

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.RemoteVisit
import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.data.repository.PrintTarget
import com.quarolio.kiosk.data.repository.VisitRepository
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.random.Random

// Through SignInFlow, the view model's sign-in path, until the view model joins the build.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInFlowTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), KioskDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun signInStoresTheVisitWithAUniqueCodeItsEventAndItsPrintJob() = runBlocking {
        // The first code drawn, AAAAAA, is held by a visitor from the portal's list.
        val draws = object : Random() {
            var n = 0
            override fun nextBits(bitCount: Int) = 0
            override fun nextInt(until: Int) = if (n++ < 6) 0 else 1
        }
        val visits = VisitRepository(db, random = draws)
        visits.replaceOnSite(listOf(RemoteVisit("srv-1", visitorName = "Grace", signOutCode = "AAAAAA", signedInAt = 1L)))
        var syncs = 0
        var prints = 0
        val flow = SignInFlow(visits, { syncs++ }, { PrintTarget("p1", "127.0.0.1:9100", "t1") }, { prints++ })

        val confirmation = flow.signIn(SignInData("Ada", staffId = "s1"), online = true, printerReady = true)

        val visit = db.visits().get(confirmation.clientUuid)!!
        assertEquals("BBBBBB", visit.signOutCode)
        val event = db.outbox().forVisit(visit.clientUuid).single()
        assertEquals("visit.signed_in", event.type)
        assertTrue(Json.parseToJsonElement(event.payloadJson).jsonObject["printedLocally"]!!.jsonPrimitive.boolean)
        assertEquals("p1", db.printJobs().forVisit(visit.clientUuid).single().printerId)
        assertEquals(1 to 1, syncs to prints)
        assertEquals("You're signed in!", confirmation.title)
        assertEquals("Please take a seat — your host will be notified.", confirmation.subtitle)
        assertEquals("Your visitor badge is printing.", confirmation.printLine)
    }
}
