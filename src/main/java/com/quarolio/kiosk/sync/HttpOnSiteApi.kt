package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.api.awaitBody
import com.quarolio.kiosk.data.local.RemoteVisit
import com.quarolio.kiosk.data.models.StoredCredentials
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/** visits/active endpoint over the [SecureHttp] client with an HTTPS origin required. */
class HttpOnSiteApi(
    private val credentials: suspend () -> StoredCredentials?,
    private val client: OkHttpClient = SecureHttp.client(),
) : OnSiteApi {

    // JSON instance with one builder flag set; fetchActive does not use it.
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun fetchActive(): List<RemoteVisit> {
        val c = credentials() ?: error("Not paired")
        val origin = SecureHttp.requireHttpsOrigin(c.baseUrl)
        // A GET carries no body, so null is passed as the request body.
        val request = Request.Builder()
            .url("$origin/api/v2/${c.appId}/visits/active")
            .header("X-API-Key", c.apiKey)
            .header("X-API-Secret", c.apiSecret)
            .method("GET", null)
            .build()
        val resp = client.newCall(request).awaitBody()
        // Any non-200 status, 401 included, fails here; unlike the heartbeat call, no
        // credentials exception is raised.
        if (resp.first != 200) error("GET visits/active: HTTP ${resp.first}")
        return parseActiveVisits(resp.second.decodeToString())
    }

}
