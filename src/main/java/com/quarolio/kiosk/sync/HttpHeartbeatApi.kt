package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.api.awaitBody
import com.quarolio.kiosk.data.models.StoredCredentials
import unnamed.dt2
import unnamed.hp0
import unnamed.iz1
import unnamed.j92
import unnamed.tq2
import unnamed.tz

/** /heartbeat endpoint over the [SecureHttp] client with an HTTPS origin required.
 *  401 → [CredentialsRejectedException]; other non-200 statuses fail. */
class HttpHeartbeatApi(
    private val credentials: suspend () -> StoredCredentials?,
    private val client: j92 = SecureHttp.client(),
) : HeartbeatApi {

    override suspend fun send(body: HeartbeatBody) {
        val c = credentials() ?: run { hp0.N("Not paired"); return }
        // The URL is built from this origin, so the key and secret headers go only there.
        val origin = SecureHttp.requireHttpsOrigin(c.baseUrl)
        val request = dt2()
            .e("$origin/api/v2/${c.appId}/heartbeat")
            .c("X-API-Key", c.apiKey)
            .c("X-API-Secret", c.apiSecret)
            .d("POST", tz.Q(heartbeatJson(body), iz1.v("application/json")))
            .a()
        // The first value of resp is the HTTP status code.
        val resp = tq2(client, request).awaitBody()
        when (resp.first) {
            200 -> Unit
            // A 401 gets its own exception type so HeartbeatReporter can tell the link about the
            // rejection instead of swallowing it.
            401 -> throw CredentialsRejectedException()
            else -> hp0.N("POST heartbeat: HTTP ${resp.first}")
        }
    }
}
