/*
 * Sends one heartbeat per call: it reads the stored credentials, checks the base URL's origin,
 * POSTs the JSON-encoded body with key and secret headers, then turns the status code into either
 * success or an exception.
 */
package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.api.awaitBody
import com.quarolio.kiosk.data.models.StoredCredentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** /heartbeat endpoint over the [SecureHttp] client with an HTTPS origin required.
 *  401 → [CredentialsRejectedException]; other non-200 statuses fail. */
class HttpHeartbeatApi(
    private val credentials: suspend () -> StoredCredentials?,
    private val client: OkHttpClient = SecureHttp.client(),
) : HeartbeatApi {

    override suspend fun send(body: HeartbeatBody) {
        // An unpaired device fails with IllegalStateException, which HeartbeatReporter.report
        // catches and treats as a missed heartbeat.
        val c = credentials() ?: error("Not paired")
        val origin = SecureHttp.requireHttpsOrigin(c.baseUrl)
        val request = Request.Builder()
            .url("$origin/api/v2/${c.appId}/heartbeat")
            .header("X-API-Key", c.apiKey)
            .header("X-API-Secret", c.apiSecret)
            .method("POST", heartbeatJson(body).toRequestBody("application/json".toMediaType()))
            .build()
        // Only the status code in first is checked; the response body is ignored.
        val resp = client.newCall(request).awaitBody()
        when (resp.first) {
            200 -> Unit
            401 -> throw CredentialsRejectedException()
            else -> error("POST heartbeat: HTTP ${resp.first}")
        }
    }
}
