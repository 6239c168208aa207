package com.quarolio.kiosk.security

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseKeyTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so each use builds the path from the context again.
     */
    private val envelope get() = File(context.noBackupFilesDir, "kiosk-db.key")
    /**
     * Creates the databases directory, so the writeBytes calls below can create the file.
     */
    private val dbFile get() = context.getDatabasePath("kiosk.db").also { it.parentFile?.mkdirs() }

    @Before
    fun installKeystore() = AndroidKeyStoreProvider.install()

    @Test
    fun thePassphraseIsKeptAcrossCallsAndALostEnvelopeDropsOnlyAnEncryptedDatabase() {
        val first = DatabaseKey(envelope, dbFile, KeystoreSealer()).passphrase()
        // A fresh instance reading the same envelope yields the same passphrase.
        assertEquals(first, DatabaseKey(envelope, dbFile, KeystoreSealer()).passphrase())

        // An envelope the sealer can't open, beside a file that is not plaintext SQLite: unrecoverable.
        envelope.writeBytes("garbage".toByteArray())
        // 64 bytes of the value 7, which do not start with the SQLite header.
        dbFile.writeBytes(ByteArray(64) { 7 })
        val second = DatabaseKey(envelope, dbFile, KeystoreSealer()).passphrase()
        assertNotEquals(first, second)
        assertFalse(dbFile.exists())

        // A plaintext database is still readable without the key, so it is kept for conversion.
        envelope.delete()
        // "SQLite format 3" followed by a NUL is the 16-byte header of a SQLite file, padded here
        // to 64 bytes.
        dbFile.writeBytes("SQLite format 3\u0000".toByteArray() + ByteArray(48))
        // With the envelope deleted, a new key is made but the plaintext file is left in place.
        DatabaseKey(envelope, dbFile, KeystoreSealer()).passphrase()
        assertTrue(dbFile.exists())
    }
}
