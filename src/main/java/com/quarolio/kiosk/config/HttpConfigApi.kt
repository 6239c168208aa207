/*
 * Fetches the config document and asset files by GET, reading credentials afresh on each request.
 * Both public calls share call, which adds the key and secret headers; fetchConfig maps 200 and
 * 304 to ConfigFetch, while fetchAsset accepts only 200.
 */
package com.quarolio.kiosk.config

import com.quarolio.kiosk.data.api.SecureHttp
import com.quarolio.kiosk.data.api.awaitBody
import com.quarolio.kiosk.data.models.StoredCredentials
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/** [ConfigApi] over OkHttp, authenticated from [credentials]. */
internal class HttpConfigApi(
    private val credentials: suspend () -> StoredCredentials?,
    private val client: OkHttpClient = SecureHttp.client(),
) : ConfigApi {

    /** GETs [path] under the paired app's API root; returns the HTTP status code and the body bytes. */
    private suspend fun call(path: String): Pair<Int, ByteArray> {
        // Without stored credentials this throws IllegalStateException before any network call.
        val c = credentials() ?: error("Not paired")
        val request = Request.Builder()
            .url("${SecureHttp.requireHttpsOrigin(c.baseUrl)}/api/v2/${c.appId}/$path")
            .header("X-API-Key", c.apiKey).header("X-API-Secret", c.apiSecret)
            .get().build()
        return client.newCall(request).awaitBody()
    }

    override suspend fun fetchConfig(since: String?): ConfigFetch {
        // A null since omits the query, giving plain config; since "v7" gives config?since=v7.
        val (code, body) = call("config" + since?.let { "?since=$it" }.orEmpty())
        // Any other status, such as 404 or 500, throws IllegalStateException instead of returning.
        return when (code) {
            200 -> ConfigFetch.Fetched(body.decodeToString())
            304 -> ConfigFetch.NotModified
            else -> error("GET config: HTTP $code")
        }
    }

    override suspend fun fetchAsset(path: String): ByteArray {
        val (code, body) = call("assets/$path")
        // Non-200 statuses throw IOException here, unlike fetchConfig's IllegalStateException.
        if (code != 200) throw IOException("GET asset $path: HTTP $code")
        return body
    }
}
