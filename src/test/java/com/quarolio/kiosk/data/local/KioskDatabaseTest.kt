package com.quarolio.kiosk.data.local

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.security.Sealer
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KioskDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so the path is resolved from the context each time it is read.
     */
    private val dbFile: File get() = context.getDatabasePath(KioskDatabase.NAME)

    @Before
    fun installKeystore() = AndroidKeyStoreProvider.install()

    /**
     * The minimal visit: the required columns only, with a fixed sign-out code and timestamp.
     */
    private fun visit(id: String) = VisitLocal(
        clientUuid = id, visitorName = "Ada Lovelace", answersJson = "{}", signOutCode = "K7Q2", signedInAt = 1_000L,
    )

    @Test
    fun openWritesTheKeyEnvelopeAndConvertsAPlaintextDatabaseInPlace() = runBlocking {
        // A plain Room build with no encryption writes an ordinary SQLite file, which `open` must
        // then find and convert.
        val plain = Room.databaseBuilder(context, KioskDatabase::class.java, KioskDatabase.NAME).build()
        plain.visits().insert(visit("v-1"))
        plain.close()

        val db = KioskDatabase.open(context)

        // The key envelope lives in `noBackupFilesDir` and must be sealed, not raw key bytes.
        val envelope = File(context.noBackupFilesDir, "kiosk-db.key")
        assertTrue(Sealer.INSTANCE.isSealed(envelope.readBytes()))
        // The temporary file used during conversion must be gone once `open` returns.
        assertFalse(File(dbFile.path + ".encrypting").exists())
        // The row written before conversion is still readable through the encrypted database.
        assertEquals("Ada Lovelace", db.visits().get("v-1")?.visitorName)
        db.close()
    }

    @Test
    fun aVisitAnOutboxEventAndAPrintJobRoundTripThroughTheDaos() = runBlocking {
        val db = KioskDatabase.open(context)
        db.visits().insert(visit("v-2"))
        db.outbox().insert(
            OutboxEvent("e-1", "v-2", EventType.SIGNED_IN, "{\"a\":1}", occurredAt = 1_000L, nextAttemptAt = 1_000L),
        )
        db.printJobs().insert(
            PrintJobLocal("p-1", "v-2", "printer-1", "127.0.0.1", "badge", nextAttemptAt = 1_000L,
                source = PrintJobSource.SIGN_IN),
        )

        assertEquals(listOf("v-2"), db.visits().signedIn().map { it.clientUuid })
        // The event's `nextAttemptAt` of 1 000 is at or before `now` 2 000, so it is due and is
        // returned.
        assertEquals(listOf("e-1"), db.outbox().due(now = 2_000L, limit = 10, horizon = 60_000L).map { it.eventId })
        assertEquals(PrintJobStatus.PENDING, db.printJobs().get("p-1")?.status)
        // `observePendingCount` is a Flow, and `first()` takes its current value: the one pending
        // job just inserted.
        assertEquals(1, db.printJobs().observePendingCount().first())
        db.close()
    }

    @Test
    fun aVersionOneDatabaseMigratesToVersionFour() = runBlocking {
        dbFile.parentFile?.mkdirs()
        // Builds a version 1 file by hand with raw SQLite, so the migration path and not a fresh
        // create is tested.
        SQLiteDatabase.openOrCreateDatabase(dbFile, null).use { v1 ->
            V1_SCHEMA.forEach(v1::execSQL)
            v1.execSQL("INSERT INTO visit_local (clientUuid, visitorName, answersJson, signOutCode, signedInAt, syncState)"
                + " VALUES (?, ?, ?, ?, ?, ?)", arrayOf("v-3", "Grace Hopper", "{}", "Z9X8", 1_000L, "PENDING"))
            // Setting `version` to 1 makes Room see an old schema and run its migrations on open.
            v1.version = 1
        }

        val db = KioskDatabase.open(context)

        assertEquals("Grace Hopper", db.visits().get("v-3")?.visitorName)
        // The migrated database has the newer tables, empty: no current config and no on-site
        // rows.
        assertNull(db.config().current())
        assertTrue(db.onSite().all().isEmpty())
        // After `open` the stored schema version must be 4.
        assertEquals(4, db.openHelper.readableDatabase.version)
        db.close()
    }

    private companion object {
        // Version 1 is version 4 less the tables the three auto-migrations add.
        val V1_SCHEMA = listOf(
            "CREATE TABLE `visit_local` (`clientUuid` TEXT NOT NULL, `serverVisitId` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `visitorVehicle` TEXT, `reason` TEXT, `staffId` TEXT, `departmentId` TEXT, `answersJson` TEXT NOT NULL, `photoPath` TEXT, `signOutCode` TEXT NOT NULL, `signedInAt` INTEGER NOT NULL, `signedOutAt` INTEGER, `syncState` TEXT NOT NULL, PRIMARY KEY(`clientUuid`))",
            "CREATE INDEX `index_visit_local_signedOutAt` ON `visit_local` (`signedOutAt`)",
            "CREATE INDEX `index_visit_local_signOutCode` ON `visit_local` (`signOutCode`)",
            "CREATE TABLE `outbox_event` (`eventId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `type` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `occurredAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT, PRIMARY KEY(`eventId`))",
            "CREATE INDEX `index_outbox_event_status_nextAttemptAt` ON `outbox_event` (`status`, `nextAttemptAt`)",
            "CREATE INDEX `index_outbox_event_clientUuid` ON `outbox_event` (`clientUuid`)",
            "CREATE TABLE `print_job_local` (`id` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `printerId` TEXT NOT NULL, `printerAddress` TEXT NOT NULL, `templateId` TEXT NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT, `source` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_print_job_local_printerId_status_nextAttemptAt` ON `print_job_local` (`printerId`, `status`, `nextAttemptAt`)",
            "CREATE INDEX `index_print_job_local_clientUuid` ON `print_job_local` (`clientUuid`)",
            "CREATE TABLE `quarantined_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `raw` TEXT NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
        )
    }
}
