package com.quarolio.kiosk.data.repository

import com.quarolio.kiosk.config.ManagedConfig
import com.quarolio.kiosk.data.api.PortalApi
import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.OfflineRecord
import com.quarolio.kiosk.data.models.PairRedeemResponse
import com.quarolio.kiosk.data.models.PrintJobsResponse
import com.quarolio.kiosk.data.models.PrinterSyncPayload
import com.quarolio.kiosk.data.models.PrinterTestPayload
import com.quarolio.kiosk.data.models.StoredCredentials
import com.quarolio.kiosk.data.store.KioskStore

import java.util.UUID

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Pairing credentials, managed-install pairing, print job calls, and the
 * offline queue.
 */
class KioskRepository(
    private val store: KioskStore,
    private val api: PortalApi = PortalApi(),
    private val loadConfig: suspend () -> AppConfig? = { null },
) {
    private val json: Json = Json { configureJson(this) }

    /** Store the redeem response's credentials, then load this kiosk's config. */
    private suspend fun finishPairing(redeem: PairRedeemResponse): AppConfig {
        // Credentials are saved before the config load and are not rolled back if it fails, so a
        // null config still leaves the kiosk paired.
        store.setCredentials(redeem.toCredentials())
        val config = loadConfig()
        if (config == null) {
            error(
                "Paired, but this kiosk's settings couldn't be loaded. Check the internet " +
                    "connection, then restart the app."
            )
        }
        return config
    }

    /** Pair using a code from the portal. */
    suspend fun pairWithCode(pairingCode: String): AppConfig =
        finishPairing(api.redeemPairing(pairingCode))

    /** Code re-pair for an already-paired kiosk. */
    suspend fun reconnectWithCode(pairingCode: String): AppConfig =
        reconnect(api.redeemPairing(pairingCode))

    /** Pairing from a managed-install config. */
    suspend fun pairWithManagedConfig(config: ManagedConfig): AppConfig {
        // The redeem completes before anything is stored, so if it throws the store is unchanged.
        val redeem = api.redeemManaged(config.serverUrl, config.pairingToken)
        return finishPairing(redeem)
    }

    /** Managed re-pair for an already-paired kiosk. */
    suspend fun reconnectWithManagedConfig(config: ManagedConfig): AppConfig {
        val redeem = api.redeemManaged(config.serverUrl, config.pairingToken)
        return reconnect(redeem)
    }

    /**
     * The reconnect guard: a stored credential set pins the appId it was
     * paired to, and a redeem naming a different app is refused.
     */
    private suspend fun reconnect(redeem: PairRedeemResponse): AppConfig {
        val existing = store.getCredentials()
        // With no stored credentials any appId is accepted; the check runs before anything is
        // written, so a refused code leaves the current pairing untouched.
        if (existing != null && existing.appId != redeem.appId) {
            throw ReconnectRefusedException(
                "That code is for a different device. Generate one for this kiosk's own " +
                    "device in the portal."
            )
        }
        return finishPairing(redeem)
    }

    suspend fun clearPairing() {
        store.clearCredentials()
    }

    // Paired means credentials exist locally; the server is not consulted.
    suspend fun isPaired(): Boolean = store.getCredentials() != null

    suspend fun syncPrinters(body: PrinterSyncPayload) {
        // Throws before any network call when the device is not paired.
        val credentials = requireCredentials()
        api.syncPrinters(credentials, body)
    }

    suspend fun setDebugConsole(enabled: Boolean) {
        val credentials = requireCredentials()
        api.setDebugConsole(credentials, enabled)
    }

    suspend fun reportPrinterTest(body: PrinterTestPayload) {
        val credentials = requireCredentials()
        api.reportPrinterTest(credentials, body)
    }

    suspend fun getPendingPrintJobs(): PrintJobsResponse {
        val credentials = requireCredentials()
        return api.getPendingPrintJobs(credentials)
    }

    suspend fun startJob(jobId: String) {
        api.startJob(requireCredentials(), jobId)
    }

    suspend fun completeJob(jobId: String) {
        api.completeJob(requireCredentials(), jobId)
    }

    suspend fun failJob(jobId: String, errorMessage: String? = null) {
        api.failJob(requireCredentials(), jobId, errorMessage)
    }

    suspend fun downloadBadge(jobId: String): ByteArray = api.downloadBadge(requireCredentials(), jobId)

    /** Stored credentials, or an IllegalStateException when the device isn't paired. */
    private suspend fun requireCredentials(): StoredCredentials =
        store.getCredentials() ?: throw IllegalStateException("Device not paired")

    /** Parse the job JSON and add it to the offline queue under a fresh id. */
    private suspend fun enqueueOffline(type: String, job: String, error: String): String {
        val id = UUID.randomUUID().toString()
        // The cast throws ClassCastException when the parsed job is not a JsonObject, so the job
        // string must decode to that shape; the last field always starts at 0.
        val record = OfflineRecord(
            id,
            type,
            json.decodeFromString(JsonElement.serializer(), job) as JsonObject,
            nowIso(),
            0,
        )
        // The id returned is the store's, not necessarily the UUID generated above.
        return store.addOfflineRecord(record)
    }

    suspend fun getOfflineQueue(): List<OfflineRecord> = store.getOfflineQueue()

    // Current time as an ISO-8601 UTC timestamp.
    private fun nowIso(): String {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the literal 'Z' is
        // accurate only because the zone is forced to UTC.
        val format = java.text.SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            java.util.Locale.US,
        ).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        return format.format(java.util.Date())
    }

    companion object {
        /** Builder flags for the repository's JSON instance. */
        private fun configureJson(builder: JsonBuilder) {
            builder.ignoreUnknownKeys = true
            builder.encodeDefaults = true
        }
    }
}
