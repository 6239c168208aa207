package com.quarolio.kiosk.security

import java.io.File
import java.security.SecureRandom

/**
 * The database passphrase, kept in an [envelope] file sealed with [sealer].
 *
 * The first call makes a random passphrase and writes the envelope; later calls
 * open it again. An envelope that is missing or can't be opened while [dbFile]
 * is already encrypted leaves that file unreadable, so it is deleted and the
 * database starts empty under a new passphrase.
 */
class DatabaseKey(
    private val envelope: File,
    private val dbFile: File,
    private val sealer: Sealer,
) {

    @Synchronized
    fun passphrase(): String {
        val stored = if (envelope.exists()) sealer.openBytes(envelope.readBytes()) else null
        if (stored != null) return stored.toString(Charsets.UTF_8)

        if (dbFile.exists() && !DatabaseKeyKt.isPlaintextSqlite(dbFile)) {
            for (suffix in listOf("", "-wal", "-shm", "-journal")) File(dbFile.path + suffix).delete()
        }
        val passphrase = ByteArray(KEY_BYTES).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) }
        // Written beside the envelope and renamed, so a crash never leaves half an envelope.
        envelope.parentFile?.mkdirs()
        val tmp = File(envelope.path + ".tmp")
        tmp.writeBytes(sealer.sealBytes(passphrase.toByteArray(Charsets.UTF_8)))
        if (!tmp.renameTo(envelope)) error("Could not write the database key")
        return passphrase
    }

    private companion object {
        const val KEY_BYTES = 32
    }
}
