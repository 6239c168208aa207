package com.quarolio.kiosk.data.repository

import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.QuarantinedRecord
import com.quarolio.kiosk.data.models.OfflineRecord
import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.data.models.SignOutByVisitData
import com.quarolio.kiosk.data.store.KioskStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.time.Instant
import java.util.Locale

/**
 * One-shot import of the old durable offline queue (kept in [KioskStore]) into the local
 * visit store. Sign-ins and sign-outs are replayed under their queued ids, so a second run
 * imports nothing twice; records that can't be read are kept in quarantine, never dropped.
 * The queue is cleared afterwards, unless it changed in the meantime.
 */
class LegacyQueueImporter(
    private val store: KioskStore,
    private val visits: VisitRepository,
    private val db: KioskDatabase,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun run(): ImportResult {
        val raw = store.getOfflineQueueRaw() ?: return ImportResult(0, 0)
        var imported = 0
        var quarantined = 0
        val records = runCatching { json.decodeFromString(ListSerializer(OfflineRecord.serializer()), raw) }.getOrNull()
        if (records == null) {
            // The queue as a whole can't be read (or can't be opened): keep it aside in one piece.
            quarantine("offline_queue", raw, "unreadable offline queue")
            quarantined++
        } else {
            for (record in records) {
                // Only decoding is guarded; a database failure ends the run and leaves the queue
                // in place for the next start.
                val replay = runCatching { decode(record) }.getOrNull()
                if (replay == null) {
                    quarantine(
                        "offline_queue:" + record.id,
                        json.encodeToString(OfflineRecord.serializer(), record),
                        "unreadable ${record.type} record",
                    )
                    quarantined++
                } else if (replay()) {
                    imported++
                }
            }
        }
        store.clearOfflineQueueIf(raw)
        return ImportResult(imported, quarantined)
    }

    /** Reads one record into the import it stands for; throws when it can't be read. */
    private fun decode(record: OfflineRecord): suspend () -> Boolean {
        val occurredAt = Instant.parse(record.timestamp).toEpochMilli()
        // "sign-in", "sign_in" and "signIn" all name the same kind of record.
        return when (record.type.lowercase(Locale.ROOT).filter { it in 'a'..'z' }) {
            "signin" -> {
                val visit = LegacyQueueImporterKt.toNewVisit(json.decodeFromJsonElement(SignInData.serializer(), record.data))
                ({ visits.importLegacySignIn(visit, record.id, occurredAt) })
            }
            "signout" -> {
                val visitId = json.decodeFromJsonElement(SignOutByVisitData.serializer(), record.data).visitId
                ({ visits.importLegacySignOut(visitId, record.id, occurredAt) })
            }
            else -> throw IllegalArgumentException("unknown record type")
        }
    }

    private suspend fun quarantine(source: String, raw: String, reason: String) {
        db.quarantine().insert(QuarantinedRecord(source = source, raw = raw, reason = reason, createdAt = clock()))
    }
}
