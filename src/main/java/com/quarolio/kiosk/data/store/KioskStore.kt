/*
 * Keeps the kiosk's credentials, offline record queue and cached config and staff roster as sealed
 * JSON strings under four keys of one DataStore. Getters read a snapshot, open the value and
 * decode it, and return null or an empty list when either step fails. Setters encode, seal and
 * write. Queue changes run their read, transform and write inside one DataStore edit, and the raw
 * queue accessors let a caller clear the queue only if it has not changed since the caller read
 * it.
 */
package com.quarolio.kiosk.data.store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.OfflineRecord
import com.quarolio.kiosk.data.models.StaffResponse
import com.quarolio.kiosk.data.models.StoredCredentials
import com.quarolio.kiosk.security.KeystoreSealer
import com.quarolio.kiosk.security.Sealer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Single DataStore holding every piece of persisted kiosk state: the
 * credentials, the offline queue and the cached config and staff roster.
 * Every value is sealed at rest with [sealer]; unsealed legacy values are
 * still readable and get sealed by [sealLegacyValues] or the next write.
 */
class KioskStore(
    context: Context,
    private val sealer: Sealer = KeystoreSealer(),
    private val dataStore: DataStore<Preferences> = context.kioskDataStore,
) {

    /** Opens sealed values (null if that fails); unsealed values pass through as legacy plaintext. */
    private fun open(stored: String?): String? =
        when {
            stored == null -> null
            // If the sealer cannot open a sealed value, the result is null, so getters built on
            // read treat it the same as a missing key.
            Sealer.INSTANCE.isSealed(stored) -> sealer.open(stored)?.toString(Charsets.UTF_8)
            else -> stored // pre-sealing install: readable now, sealed on next write
        }

    private fun seal(plain: String): String = sealer.seal(plain.toByteArray(Charsets.UTF_8))

    /**
     * Takes only the first emission of the data flow, which is the current snapshot, not a live
     * stream.
     */
    private suspend fun read(key: Preferences.Key<String>): String? =
        open(dataStore.data.map { it[key] }.first())

    private suspend fun write(key: Preferences.Key<String>, value: String) {
        dataStore.edit { it[key] = seal(value) }
    }

    /**
     * The read, transform and write all happen inside one edit, so an add and a remove that run at
     * the same time cannot drop each other's records.
     */
    private suspend fun editQueue(transform: (List<OfflineRecord>) -> List<OfflineRecord>) {
        dataStore.edit { prefs: MutablePreferences ->
            val stored: String? = prefs[OFFLINE_QUEUE_KEY]
            val plain: String? = open(stored)
            // Fail closed: a queue that can't be decrypted is never overwritten
            if (stored != null && plain == null) error("Offline queue can't be decrypted")
            // A missing key starts from an empty list. Malformed JSON throws here, which aborts
            // the edit and leaves the stored queue as it was.
            val current: List<OfflineRecord> =
                if (plain == null) emptyList() else json.decodeFromString<List<OfflineRecord>>(plain)
            prefs[OFFLINE_QUEUE_KEY] =
                seal(json.encodeToString(ListSerializer(OfflineRecord.serializer()), transform(current)))
        }
    }

    suspend fun clearCredentials() {
        dataStore.edit { it.remove(CREDENTIALS_KEY) }
    }

    suspend fun getCredentials(): StoredCredentials? {
        // A decode failure or an exception from requireHttpsOrigin gives null rather than reaching
        // the caller.
        val raw: String = read(CREDENTIALS_KEY) ?: return null
        return runCatching {
            val credentials: StoredCredentials = json.decodeFromString<StoredCredentials>(raw)
            credentials.copy(baseUrl = SecureHttp.requireHttpsOrigin(credentials.baseUrl))
        }.getOrNull()
    }

    suspend fun setCredentials(value: StoredCredentials) {
        // The base URL goes through requireHttpsOrigin before it is stored. Anything that call
        // throws reaches the caller, and nothing is written.
        val safe: StoredCredentials = value.copy(baseUrl = SecureHttp.requireHttpsOrigin(value.baseUrl))
        write(CREDENTIALS_KEY, json.encodeToString(StoredCredentials.serializer(), safe))
    }

    suspend fun getOfflineQueue(): List<OfflineRecord> {
        val raw: String = read(OFFLINE_QUEUE_KEY) ?: return emptyList()
        // Undecodable JSON yields an empty list here, while editQueue throws on the same input.
        return runCatching { json.decodeFromString<List<OfflineRecord>>(raw) }.getOrDefault(emptyList())
    }

    /**
     * Offline-queue JSON, opened where possible; a stored value that can't be
     * opened is returned as it is stored.
     */
    suspend fun getOfflineQueueRaw(): String? {
        val raw: String = dataStore.data.map { it[OFFLINE_QUEUE_KEY] }.first() ?: return null
        // Falls back to the stored sealed text, so the caller always gets something it can hand
        // back to clearOfflineQueueIf.
        return open(raw) ?: raw
    }

    suspend fun setOfflineQueue(value: List<OfflineRecord>) {
        write(OFFLINE_QUEUE_KEY, json.encodeToString(ListSerializer(OfflineRecord.serializer()), value))
    }

    suspend fun addOfflineRecord(record: OfflineRecord): String {
        // Prepends the record, so the newest comes first. Ids are not checked for duplicates.
        editQueue { current: List<OfflineRecord> -> listOf(record) + current }
        return record.id
    }

    suspend fun removeOfflineRecords(ids: Set<String>) {
        // Skips the edit entirely, so no write or re-seal happens.
        if (ids.isEmpty()) {
            return
        }

        editQueue { current: List<OfflineRecord> ->
            current.filter { it.id !in ids }
        }
    }

    suspend fun clearOfflineQueue() {
        // Writes a sealed empty list ("[]") instead of removing the key.
        setOfflineQueue(emptyList<OfflineRecord>())
    }

    /** Removes the offline queue only while it still holds [raw], as stored or once opened. */
    suspend fun clearOfflineQueueIf(raw: String) {
        dataStore.edit { prefs: MutablePreferences ->
            val current: String? = prefs[OFFLINE_QUEUE_KEY]
            // Compares both forms because the seal output cannot be matched as text. For example,
            // a snapshot taken with getOfflineQueueRaw, followed by an addOfflineRecord, gives
            // different opened JSON, so the queue is kept.
            if (current == raw || (current != null && open(current) == raw)) {
                prefs.remove(OFFLINE_QUEUE_KEY)
            }
        }
    }

    suspend fun setOfflineQueueRaw(raw: String?) {
        if (raw == null) {
            dataStore.edit { it.remove(OFFLINE_QUEUE_KEY) }
        } else {
            // The string is sealed but not checked as JSON. Later decode failures show up as an
            // empty queue.
            write(OFFLINE_QUEUE_KEY, raw)
        }
    }

    suspend fun getStaffCache(): StaffResponse? {
        val raw: String = read(STAFF_CACHE_KEY) ?: return null
        return runCatching { json.decodeFromString<StaffResponse>(raw) }.getOrNull()
    }

    suspend fun setStaffCache(value: StaffResponse) {
        write(STAFF_CACHE_KEY, json.encodeToString(StaffResponse.serializer(), value))
    }

    suspend fun getConfigCache(): AppConfig? {
        val raw: String = read(CONFIG_CACHE_KEY) ?: return null
        return runCatching { json.decodeFromString<AppConfig>(raw) }.getOrNull()
    }

    suspend fun setConfigCache(value: AppConfig) {
        write(CONFIG_CACHE_KEY, json.encodeToString(AppConfig.serializer(), value))
    }

    /** One-time migration: encrypt any legacy plaintext values left from before sealing existed. */
    suspend fun sealLegacyValues() {
        // Every key is handled in one edit. Values that are already sealed are left alone, so
        // running this again changes nothing.
        dataStore.edit { prefs: MutablePreferences ->
            ALL_KEYS.forEach { key: Preferences.Key<String> ->
                val value: String = prefs[key] ?: return@forEach
                if (!Sealer.INSTANCE.isSealed(value)) prefs[key] = seal(value)
            }
        }
    }

    companion object {
        val CREDENTIALS_KEY: Preferences.Key<String> = stringPreferencesKey("mj-kiosk-credentials")
        val OFFLINE_QUEUE_KEY: Preferences.Key<String> = stringPreferencesKey("mj-kiosk-offline-queue")
        val CONFIG_CACHE_KEY: Preferences.Key<String> = stringPreferencesKey("mj-kiosk-config-cache")
        val STAFF_CACHE_KEY: Preferences.Key<String> = stringPreferencesKey("mj-kiosk-staff-cache")
        /**
         * Only these keys are visited by sealLegacyValues, so any new key must be added here to be
         * migrated.
         */
        private val ALL_KEYS: List<Preferences.Key<String>> =
            listOf(CREDENTIALS_KEY, OFFLINE_QUEUE_KEY, CONFIG_CACHE_KEY, STAFF_CACHE_KEY)
    }

    /**
     * ignoreUnknownKeys lets stored JSON with fields the models lack still decode. encodeDefaults
     * writes fields that hold their default values too.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
