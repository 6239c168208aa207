package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.repository.VisitRepository
import com.quarolio.kiosk.printing.PrintQueueState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds the heartbeat payload from read-only snapshots and posts it through [api]: the outbox
 * numbers (via [VisitRepository]), the print queue ([printState]), the pending print jobs in [db],
 * the config version ([configVersion]) and a device snapshot ([device], default [DeviceStatus]).
 *
 * Best-effort:
 *  - the last-error string is the joined result and error, truncated to 200 characters;
 *  - exceptions are swallowed EXCEPT [CredentialsRejectedException], which is reported upward
 *    via [PortalLink];
 *  - cancellation is rethrown.
 */
class HeartbeatReporter(
    private val visits: VisitRepository,
    private val db: KioskDatabase,
    private val api: HeartbeatApi,
    private val appVersion: String,
    private val printState: () -> PrintQueueState,
    private val configVersion: suspend () -> String?,
    private val device: () -> DeviceStatus,
    private val link: PortalLink? = null,
) {
    /** Collect a snapshot and POST once. Returns true iff the post succeeded. Only cancellation is rethrown. */
    suspend fun report(): Boolean = try {
        // Snapshot collection is inside the try, so a failing database count or repository call
        // also just misses this heartbeat.
        api.send(collect())
        // The link hears of acceptance only after send returns without throwing.
        link?.accepted()
        true
    } catch (c: CancellationException) {
        // This catch must stay before the generic Exception catch: CancellationException is an
        // Exception, and swallowing it would report cancellation as a missed heartbeat.
        throw c
    } catch (e: CredentialsRejectedException) {
        // This catch sits before the generic one so that rejection reaches the link; it still
        // returns false like any other failure.
        link?.rejected()
        false
    } catch (e: Exception) {
        false // best-effort: failures just miss this heartbeat
    }

    private suspend fun collect(): HeartbeatBody {
        val health = visits.health()
        val ps = printState()
        val d = device()
        // For lastPrintResult, "FAILED" and "timeout" give "FAILED: timeout", a null error gives
        // "FAILED", and a null result gives null even when an error is set.
        return HeartbeatBody(
            appVersion = appVersion,
            outboxDepth = health.depth,
            oldestPendingAt = health.oldestPendingAt?.let(::isoUtc),
            // Pending print jobs as counted in the database.
            printQueueDepth = db.printJobs().pendingCount().toInt(),
            lastPrintResult = ps.lastResult?.let { listOfNotNull(it, ps.lastError).joinToString(": ").take(200) },
            printerStatus = ps.lastPrinterId?.let { JsonObject(mapOf("printerId" to JsonPrimitive(it), "lastError" to JsonPrimitive(ps.lastError))) },
            networkType = d.networkType,
            batteryLevel = d.batteryLevel,
            // Heartbeat must not fail over the config version: any failure degrades to null.
            configVersion = try { configVersion() } catch (e: Throwable) { null },
        )
    }

    /**
     * For example, 0 gives "1970-01-01T00:00:00.000Z". A new formatter is made per call because
     * SimpleDateFormat is not thread-safe.
     */
    private fun isoUtc(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

}
