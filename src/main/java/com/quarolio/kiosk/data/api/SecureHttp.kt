package com.quarolio.kiosk.data.api

import io.sentry.okhttp.SentryOkHttpInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/**
 * Transport hardening for every kiosk HTTP client.
 *
 * Clients only speak TLS 1.3/1.2, and [HttpsOnlyInterceptor] guards both the
 * application and the network interceptor chains. Sentry instrumentation is
 * added as an application interceptor.
 */
object SecureHttp {
    fun client(): OkHttpClient {
        // TLS 1.3 plus a TLS 1.2 fallback only.
        val specBuilder = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        specBuilder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2)
        val spec = specBuilder.build()
        val builder = OkHttpClient.Builder()
        // Only the single TLS spec is allowed, so no other connection spec is available.
        builder.connectionSpecs(listOf(spec))
        builder.retryOnConnectionFailure(false)
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(60L, TimeUnit.SECONDS)
        builder.writeTimeout(60L, TimeUnit.SECONDS)
        builder.interceptors().add(HttpsOnlyInterceptor.INSTANCE)
        // Application interceptors run in the order added, so the HTTPS check runs before Sentry
        // instrumentation.
        builder.interceptors().add(SentryOkHttpInterceptor())
        // Network interceptors see every request actually sent, including redirects, so those are
        // checked too.
        builder.networkInterceptors().add(HttpsOnlyInterceptor.INSTANCE)
        return builder.build()
    }

    /**
     * Parses an explicitly supplied URL, requiring HTTPS and a non-blank host.
     * Scheme-less input is treated as an HTTPS shorthand and `http://` input is
     * upgraded, so config values are never downgraded to plaintext.
     */
    fun parseHttpsUrl(value: String, name: String = "Server URL"): HttpUrl {
        val trimmed = value.trim()
        require(trimmed.isNotEmpty()) { "$name is missing" }
        val normalized = when {
            trimmed.startsWith("https://", ignoreCase = true) -> trimmed
            trimmed.startsWith("http://", ignoreCase = true) -> "https://" + trimmed.substring("http://".length)
            trimmed.startsWith("//") -> "https:$trimmed"
            else -> "https://$trimmed"
        }
        // A malformed URL throws IllegalArgumentException; mapping it to null turns it into the
        // "Invalid $name" message.
        val parsed = try {
            normalized.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
        require(parsed != null) { "Invalid $name" }
        // The scheme is checked again after parsing, not just by prefix.
        require(parsed.isHttps) { "$name must use HTTPS" }
        require(parsed.host.isNotBlank()) { "Invalid $name" }
        return parsed
    }

    /** Returns a normalized secure origin with no path, query, fragment or trailing slash. */
    fun requireHttpsOrigin(value: String, name: String = "Server URL"): String {
        val urlBuilder = parseHttpsUrl(value, name).newBuilder()
        urlBuilder.encodedPath("/")
        urlBuilder.query(null)
        urlBuilder.fragment(null)
        return urlBuilder.build().toString().trimEnd('/')
    }
}
