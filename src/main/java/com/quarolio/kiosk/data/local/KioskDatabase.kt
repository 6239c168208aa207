package com.quarolio.kiosk.data.local

import android.content.Context
import com.quarolio.kiosk.security.DatabaseEncryption
import com.quarolio.kiosk.security.DatabaseKey
import com.quarolio.kiosk.security.KeystoreSealer
import com.quarolio.kiosk.security.Sealer
import java.io.File
import androidx.room.Room
import androidx.room.RoomDatabase
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/**
 * Single encrypted database file holding all durable local state.
 *
 * The SQLCipher passphrase comes from [DatabaseKey], whose sealed key lives in
 * a `-db.key` file in the app's no-backup directory; the database file is
 * passed through [DatabaseEncryption.encryptInPlace] before it is opened.
 *
 * The database name and the [Sealer] can be supplied by the caller.
 */
abstract class KioskDatabase : RoomDatabase() {
    abstract fun visits(): VisitDao
    abstract fun onSite(): OnSiteDao
    abstract fun outbox(): OutboxDao
    abstract fun quarantine(): QuarantineDao
    abstract fun config(): ConfigCacheDao
    abstract fun printJobs(): PrintJobDao

    companion object {
        /** Default on-device file name; also the prefix of derived envelope names. */
        const val NAME = "kiosk.db"

        fun open(
            context: Context,
            sealer: Sealer = KeystoreSealer(),
            name: String = NAME
        ): KioskDatabase {
            // The application context keeps the database from holding a shorter-lived context.
            val appContext = context.applicationContext
            val dbFile = appContext.getDatabasePath(name)
            // For example, "kiosk.db" gives "kiosk-db.key" and "other" gives "other-db.key".
            val envelopeName = (if (name.endsWith(".db")) name.dropLast(3) else name) + "-db.key"
            val keyState = DatabaseKey(
                File(appContext.noBackupFilesDir, envelopeName), dbFile, sealer
            )
            val passphrase = keyState.passphrase()
            // This must run before the builder opens the file, because the file is opened with
            // this passphrase.
            DatabaseEncryption.INSTANCE.encryptInPlace(dbFile, passphrase)
            val builder = Room.databaseBuilder(appContext, KioskDatabase::class.java, name)
            // This uses the same passphrase given to encryptInPlace, so the opener and the
            // encrypted file agree on the key.
            builder.openHelperFactory(SupportOpenHelperFactory(passphrase.toByteArray(Charsets.UTF_8)))
            return builder.build()
        }
    }
}
