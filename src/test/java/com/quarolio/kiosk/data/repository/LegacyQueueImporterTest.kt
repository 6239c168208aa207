/*
 * Imports a legacy offline queue, kept as a raw JSON string in the DataStore, into the Room
 * database. The test seeds one valid sign-in and one without a visitor name. The valid record must
 * become a visit plus a `visit.signed_in` outbox event. The invalid one must be quarantined under
 * its source id, and the raw queue must be cleared afterwards.
 */
package com.quarolio.kiosk.data.repository

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.store.KioskStore
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegacyQueueImporterTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * An in-memory database, so each test run starts empty; main-thread queries are allowed
     * because the test calls DAOs directly.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, KioskDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun aGoodRecordIsImportedAndABadOneQuarantined() = runBlocking {
        AndroidKeyStoreProvider.install()
        // The store gets its own DataStore file, so it doesn't share state with the app's default
        // one.
        val store = KioskStore(app, dataStore = PreferenceDataStoreFactory.create { File(app.filesDir, "legacy.preferences_pb") })
        // The second record has no `visitorName`, which the importer must reject.
        store.setOfflineQueueRaw(
            """[{"id":"old-1","type":"sign-in","data":{"visitorName":"Ada","staffId":"s1"},"timestamp":"2024-05-01T09:30:00.000Z"},
               {"id":"old-2","type":"sign-in","data":{"company":"no name"},"timestamp":"2024-05-01T09:31:00.000Z"}]"""
        )
        val visits = VisitRepository(db)

        // One record of each outcome is counted.
        assertEquals(ImportResult(imported = 1, quarantined = 1), LegacyQueueImporter(store, visits, db).run())

        val visit = db.visits().get("old-1")!!
        // The legacy ISO-8601 UTC timestamp is stored as epoch milliseconds and the legacy id is
        // kept as the client UUID.
        assertEquals("Ada" to 1714555800000L, visit.visitorName to visit.signedInAt)
        assertEquals("visit.signed_in", db.outbox().forVisit("old-1").single().type)
        assertEquals("offline_queue:old-2", db.quarantine().all().single().source)
        // The raw queue is removed after import, so a rerun imports nothing twice.
        assertNull(store.getOfflineQueueRaw())
    }
}
