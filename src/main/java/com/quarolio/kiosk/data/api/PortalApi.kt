/*
 * Wraps the portal's HTTP endpoints for a kiosk print client: pairing redemption without
 * credentials, then authenticated print-job polling, job state posts, badge download and printer
 * reports. Each network call switches to Dispatchers.IO, builds an OkHttp request, gets a client
 * from clientFactory (null while pairing, the stored credentials afterwards) and executes it
 * synchronously inside use, so the response is closed on every path. Authenticated calls share
 * authenticatedRequest, which adds the key and secret headers and builds the URL with buildApiUrl.
 * JSON replies go through executeJson and body-less ones through executeEmpty. Any non-2xx status
 * becomes an IOException built by apiException.
 */
package com.quarolio.kiosk.data.api

import com.quarolio.kiosk.BuildConfig
import com.quarolio.kiosk.data.models.ApiErrorBody
import com.quarolio.kiosk.data.models.DebugConsoleRequest
import com.quarolio.kiosk.data.models.FailJobRequest
import com.quarolio.kiosk.data.models.PairRedeemRequest
import com.quarolio.kiosk.data.models.PairRedeemResponse
import com.quarolio.kiosk.data.models.PrintJobsResponse
import com.quarolio.kiosk.data.models.PrinterSyncPayload
import com.quarolio.kiosk.data.models.PrinterTestPayload
import com.quarolio.kiosk.data.models.StoredCredentials

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP client for the portal API.
 */
class PortalApi(
    private val clientFactory: (StoredCredentials?) -> OkHttpClient = { defaultClient() },
) {
    // Computed once when PortalApi is constructed from the build-time pairing URL and used only as
    // the prefix for redeemPairing.
    private val pairingBaseUrl = SecureHttp.requireHttpsOrigin(BuildConfig.PAIRING_BASE_URL, "Pairing URL")

    // ignoreUnknownKeys lets the server add response fields without breaking decoding;
    // encodeDefaults writes default-valued properties into request bodies instead of omitting
    // them.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    // Uses the server's error field as the exception message when the body decodes as
    // ApiErrorBody. A blank body, non-JSON text or a null error field falls back, so a 404 with a
    // plain-text body yields "API error: 404".
    private fun apiException(message: String?, code: Int, fallback: String = "API error: $code"): IOException {
        val parsed =
            runCatching {
                if (message.isNullOrBlank()) {
                    null
                } else {
                    json.decodeFromString<ApiErrorBody>(message).error
                }
            }.getOrNull()
        return IOException(parsed ?: fallback)
    }

    // Pairing happens before any credentials exist, so the factory receives null and the fixed
    // build-time origin is used.
    suspend fun redeemPairing(code: String): PairRedeemResponse =
        withContext(Dispatchers.IO) {
            val body = json.encodeToString(PairRedeemRequest(code = code))
            val request = Request.Builder()
                .url("$pairingBaseUrl/api/pair-redeem")
                .post(body.toRequestBody(jsonMediaType))
                .header("Content-Type", "application/json")
                .build()
            // execute blocks the thread, which is why the work runs on the IO dispatcher.
            val response = clientFactory(null).newCall(request).execute()
            response.use { res ->
                val text = res.body?.string().orEmpty()
                // The body is read before the status check so that error text can feed
                // apiException.
                if (!res.isSuccessful) {
                    throw apiException(text, res.code)
                }
                // A successful but empty reply is rejected explicitly rather than leaving
                // decodeFromString to fail.
                if (text.isBlank()) throw IOException("Empty response body")
                json.decodeFromString<PairRedeemResponse>(text)
            }
        }

    /**
     * Redeems either a six-digit display code or a pairing token at the given server's `/api/pair-redeem`.
     */
    suspend fun redeemManaged(
        baseUrl: String,
        codeOrToken: String,
    ): PairRedeemResponse =
        withContext(Dispatchers.IO) {
            // Six digits (optionally separated by spaces or dashes) are sent as a code; anything else as a token.
            val digits = codeOrToken.filter { it.isDigit() }
            // "123 456" and "123-456" both become {"code":"123456"}, with separators stripped.
            // "12345" or "1234567" have the wrong digit count and "12a456" has a disallowed
            // character, so each is sent unchanged as {"token": ...}.
            val body =
                if (digits.length == 6 && codeOrToken.all { it.isDigit() || it == ' ' || it == '-' }) {
                    buildJsonObject { put("code", digits) }.toString()
                } else {
                    buildJsonObject { put("token", codeOrToken) }.toString()
                }
            // The caller-supplied origin is checked on every call, unlike the pairing origin fixed
            // at construction.
            val request = Request.Builder()
                .url("${SecureHttp.requireHttpsOrigin(baseUrl)}/api/pair-redeem")
                .post(body.toRequestBody(jsonMediaType))
                .header("Content-Type", "application/json")
                .build()
            val response = clientFactory(null).newCall(request).execute()
            response.use { res ->
                val text = res.body?.string().orEmpty()
                if (!res.isSuccessful) {
                    throw apiException(text, res.code)
                }
                if (text.isBlank()) throw IOException("Empty response body")
                json.decodeFromString<PairRedeemResponse>(text)
            }
        }

    // Returns a builder with no method set; callers add get() or post() themselves.
    private fun authenticatedRequest(credentials: StoredCredentials, path: String): Request.Builder =
        Request.Builder()
            .url(buildApiUrl(credentials.baseUrl, credentials.appId, path))
            .header("X-API-Key", credentials.apiKey)
            .header("X-API-Secret", credentials.apiSecret)

    // Inline and reified so that T remains available to decodeFromString at each call site.
    private inline fun <reified T> executeJson(
        request: Request,
        credentials: StoredCredentials,
    ): T {
        val response = clientFactory(credentials).newCall(request).execute()
        return response.use { res ->
            val text = res.body?.string().orEmpty()
            if (!res.isSuccessful) {
                throw apiException(text, res.code)
            }
            if (text.isBlank()) throw IOException("Empty response body")
            json.decodeFromString<T>(text)
        }
    }

    // The body is read only for use in an error message; on success it is discarded.
    private fun executeEmpty(
        request: Request,
        credentials: StoredCredentials,
    ) {
        val response = clientFactory(credentials).newCall(request).execute()
        response.use { res ->
            val text = res.body?.string().orEmpty()
            if (!res.isSuccessful) {
                throw apiException(text, res.code)
            }
        }
    }

    private suspend inline fun <reified T> authenticatedGet(
        credentials: StoredCredentials,
        path: String,
    ): T =
        withContext(Dispatchers.IO) {
            val request = authenticatedRequest(credentials, path).get().build()
            executeJson<T>(request, credentials)
        }

    /**
     * POSTs a JSON payload to an authenticated endpoint and expects no response body.
     */
    private suspend fun authenticatedPostUnit(
        credentials: StoredCredentials,
        path: String,
        payload: String,
    ) {
        withContext(Dispatchers.IO) {
            val request = authenticatedRequest(credentials, path)
                .post(payload.toRequestBody(jsonMediaType))
                .header("Content-Type", "application/json")
                .build()
            executeEmpty(request, credentials)
        }
    }

    // The query string rides along in path, since buildApiUrl only concatenates.
    suspend fun getPendingPrintJobs(
        credentials: StoredCredentials,
    ): PrintJobsResponse = authenticatedGet<PrintJobsResponse>(credentials, "/print-jobs?status=PENDING")

    // The endpoint receives an empty JSON object as its body.
    suspend fun startJob(credentials: StoredCredentials, jobId: String) {
        authenticatedPostUnit(credentials, "/print-jobs/$jobId/start", "{}")
    }

    suspend fun downloadBadge(credentials: StoredCredentials, jobId: String): ByteArray =
        withContext(Dispatchers.IO) {
            val request = authenticatedRequest(credentials, "/print-jobs/$jobId/badge")
                .get()
                .build()
            val response = clientFactory(credentials).newCall(request).execute()
            response.use { res ->
                if (!res.isSuccessful) {
                    val text = res.body?.string()
                    // The fallback names the operation instead of the status code, though a
                    // parseable server error still takes precedence.
                    throw apiException(text, res.code, "Badge download failed")
                }
                // A success with no body returns a zero-length array rather than throwing, so
                // callers must handle empty badge data.
                res.body?.bytes() ?: ByteArray(0)
            }
        }

    suspend fun completeJob(credentials: StoredCredentials, jobId: String) {
        authenticatedPostUnit(credentials, "/print-jobs/$jobId/complete", "{}")
    }

    suspend fun failJob(credentials: StoredCredentials, jobId: String, reason: String? = null) {
        // A null or blank reason sends "{}" instead of an error field.
        val body = if (!reason.isNullOrBlank()) {
            json.encodeToString(FailJobRequest(error = reason))
        } else {
            "{}"
        }
        authenticatedPostUnit(credentials, "/print-jobs/$jobId/fail", body)
    }

    suspend fun syncPrinters(credentials: StoredCredentials, payload: PrinterSyncPayload) {
        authenticatedPostUnit(credentials, "/printers/sync", json.encodeToString(payload))
    }

    suspend fun reportPrinterTest(credentials: StoredCredentials, payload: PrinterTestPayload) {
        authenticatedPostUnit(credentials, "/printers/test", json.encodeToString(payload))
    }

    /**
     * Reports the printer's debug console state to the backend.
     */
    suspend fun setDebugConsole(credentials: StoredCredentials, enabled: Boolean) {
        // The enabled flag is serialized under the request's open property.
        val body = json.encodeToString(DebugConsoleRequest(open = enabled))
        authenticatedPostUnit(credentials, "/printers/debug-console", body)
    }

    companion object {
        /**
         * With origin O, appId "a1" and path "print-jobs", this gives O/api/v2/a1/print-jobs;
         * "/print-jobs" produces the same URL because a slash is added only when one is missing.
         */
        fun buildApiUrl(baseUrl: String, appId: String, path: String): String =
            "${SecureHttp.requireHttpsOrigin(baseUrl)}/api/v2/$appId" +
                (if (path.startsWith("/")) path else "/$path")

        /**
         * Used when the constructor receives no factory; it ignores the credentials argument.
         */
        fun defaultClient(): OkHttpClient = SecureHttp.client()

        /**
         * Returns true when the error indicates a network connectivity failure.
         */
        fun isNetworkError(throwable: Throwable): Boolean {
            // A null message becomes an empty string, and lowercasing makes every substring match
            // case-insensitive.
            val message = (throwable.message ?: "").lowercase()
            // Any IOException matches before the message is checked. Because apiException also
            // returns IOException, HTTP error responses from this class satisfy this check too.
            return throwable is IOException ||
                message.contains("failed to fetch") ||
                message.contains("request failed") ||
                message.contains("cannot connect to server") ||
                message.contains("networkerror") ||
                message.contains("network request failed") ||
                message.contains("econnrefused") ||
                message.contains("etimedout") ||
                message.contains("enotfound") ||
                message.contains("unable to resolve host") ||
                message.contains("timeout") ||
                message.contains("connection refused") ||
                message.contains("connection reset") ||
                message.contains("broken pipe") ||
                message.contains("software caused connection abort")
        }
    }
}
