package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.api.awaitBody
import com.quarolio.kiosk.data.local.RemoteVisit
import com.quarolio.kiosk.data.models.StoredCredentials
import unnamed.dt2
import unnamed.gn3
import unnamed.hp0
import unnamed.j92
import unnamed.tq2
import unnamed.zb3

/** visits/active endpoint over the [SecureHttp] client with an HTTPS origin required. */
class HttpOnSiteApi(
    private val credentials: suspend () -> StoredCredentials?,
    private val client: j92 = SecureHttp.client(),
) : OnSiteApi {

    // JSON instance with one builder flag set; fetchActive does not use it.
    private val json = gn3.c { it.c = true }

    override suspend fun fetchActive(): List<RemoteVisit>? {
        val c = credentials() ?: run { hp0.N("Not paired"); return null }
        val origin = SecureHttp.requireHttpsOrigin(c.baseUrl)
        // A GET carries no body, so null is passed as the request body.
        val request = dt2()
            .e("$origin/api/v2/${c.appId}/visits/active")
            .c("X-API-Key", c.apiKey)
            .c("X-API-Secret", c.apiSecret)
            .d("GET", null)
            .a()
        val resp = tq2(client, request).awaitBody()
        // Any non-200 status, 401 included, yields null here; unlike the heartbeat call, no
        // credentials exception is raised.
        if (resp.first != 200) { hp0.N("GET visits/active: HTTP ${resp.first}"); return null }
        return parseActiveVisits(zb3.v(resp.second))
    }

}
