/*
 * Posts a batch of outgoing events to the server's sync endpoint and turns the HTTP reply into a
 * SyncResponse. send reads credentials on each call and builds the JSON body with syncRequestBody.
 * It posts that body with key and secret headers, then maps the status code. A 200 decodes
 * per-event results through ResultBody.toOutcome, other codes below 500 become FutureTimestamp or
 * BatchRefused, and 5xx throws.
 */
package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.api.awaitBody
import com.quarolio.kiosk.data.models.StoredCredentials
import com.quarolio.kiosk.data.repository.EventOutcome
import com.quarolio.kiosk.data.repository.OutgoingEvent
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** [SyncApi] that posts event batches to `POST /api/v2/{appId}/sync` over OkHttp with API key headers. */
class HttpSyncApi(
    private val credentials: suspend () -> StoredCredentials?,
    private val client: OkHttpClient = SecureHttp.client(),
) : SyncApi {

    /**
     * Ignoring unknown keys lets replies carry extra fields without failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable data class ResultBody(
        val eventId: String,
        val status: String,
        val code: String? = null,
        val visitId: String? = null,
    ) {
        // An unknown `status` throws instead of being mapped to some outcome.
        fun toOutcome(): EventOutcome = when (status) {
            "accepted" -> EventOutcome.Accepted(eventId, visitId)
            "duplicate" -> EventOutcome.Duplicate(eventId, visitId)
            "rejected" -> EventOutcome.Rejected(eventId, code ?: "REJECTED")
            else -> error("Unknown sync status '$status'")
        }
    }

    @Serializable data class SyncBody(val results: List<ResultBody>)

    @Serializable
    data class ErrorBody(val error: ErrorDetail)

    @Serializable data class ErrorDetail(
        val code: String,
        val message: String = "",
        val eventIds: List<String> = emptyList(),
    )

    override suspend fun send(events: List<OutgoingEvent>): SyncResponse {
        /**
         * With no credentials, send returns before any network call, reported as a 401 refusal
         * with code NOT_PAIRED.
         */
        val creds = credentials() ?: return SyncResponse.BatchRefused(401, "NOT_PAIRED")
        val payload = syncRequestBody(events).toString()

        val url = "${SecureHttp.requireHttpsOrigin(creds.baseUrl)}/api/v2/${creds.appId}/sync"
        val request = Request.Builder()
            .url(url)
            .header("X-API-Key", creds.apiKey)
            .header("X-API-Secret", creds.apiSecret)
            .post(payload.toRequestBody("application/json".toMediaType()))
            .build()

        val (code, bytes) = client.newCall(request).awaitBody()
        val body = bytes.decodeToString()

        return when {
            // A malformed 200 body or an unknown status throws instead of returning partial
            // results.
            code == 200 -> SyncResponse.Results(json.decodeFromString<SyncBody>(body).results.map { it.toOutcome() })
            // Any non-200 code below 500, including other 2xx codes such as 204, is treated as a
            // refusal.
            code < 500 -> {
                // An error body that fails to parse gives null, so the refusal code falls back to
                // the status: a 403 with a plain-text body yields "HTTP_403".
                val detail = runCatching { json.decodeFromString<ErrorBody>(body).error }.getOrNull()
                // FUTURE_TIMESTAMP is reported separately only on a 400; a 409 carrying that code
                // still becomes BatchRefused.
                if (code == 400 && detail != null && detail.code == "FUTURE_TIMESTAMP") {
                    SyncResponse.FutureTimestamp(detail.message, detail.eventIds)
                } else {
                    SyncResponse.BatchRefused(code, detail?.code ?: "HTTP_$code")
                }
            }
            else -> throw IllegalStateException("HTTP $code")
        }
    }
}
