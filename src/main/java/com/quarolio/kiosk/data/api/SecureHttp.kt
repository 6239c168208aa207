package com.quarolio.kiosk.data.api

import io.sentry.okhttp.f
import unnamed.bl3
import unnamed.i92
import unnamed.j92
import unnamed.le1
import unnamed.me1
import unnamed.n90
import unnamed.ns3
import unnamed.o90

/**
 * Transport hardening for every kiosk HTTP client.
 *
 * Clients only speak TLS 1.3/1.2, and [HttpsOnlyInterceptor] guards both the
 * application and the network interceptor chains. Sentry instrumentation is
 * added as an application interceptor.
 */
object SecureHttp {
    fun client(): j92 {
        // TLS 1.3 plus a TLS 1.2 fallback only.
        val specBuilder = n90(o90.e)
        specBuilder.d(bl3.TLS_1_3, bl3.TLS_1_2)
        val spec = specBuilder.a()
        val builder = i92()
        // Only the single TLS spec is allowed, so no other connection spec is available.
        builder.h = ns3.t(listOf(spec))
        builder.f = false
        builder.k = ns3.b(30L)
        builder.l = ns3.b(60L)
        builder.m = ns3.b(60L)
        builder.c.add(HttpsOnlyInterceptor)
        // Application interceptors run in the order added, so the HTTPS check runs before Sentry
        // instrumentation.
        builder.c.add(f())
        // Network interceptors see every request actually sent, including redirects, so those are
        // checked too.
        builder.d.add(HttpsOnlyInterceptor)
        return j92(builder)
    }

    /**
     * Parses an explicitly supplied URL, requiring HTTPS and a non-blank host.
     * Scheme-less input is treated as an HTTPS shorthand and `http://` input is
     * upgraded, so config values are never downgraded to plaintext.
     */
    fun parseHttpsUrl(value: String, name: String = "Server URL"): me1 {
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
            val urlBuilder = le1()
            urlBuilder.d(null, normalized)
            urlBuilder.a()
        } catch (e: IllegalArgumentException) {
            null
        }
        require(parsed != null) { "Invalid $name" }
        // The scheme is checked again after parsing, not just by prefix.
        require(parsed.i) { "$name must use HTTPS" }
        require(parsed.d.isNotBlank()) { "Invalid $name" }
        return parsed
    }

    /** Returns a normalized secure origin with no path, query, fragment or trailing slash. */
    fun requireHttpsOrigin(value: String, name: String = "Server URL"): String {
        val urlBuilder = parseHttpsUrl(value, name).f()
        urlBuilder.e(0, 1, "/")
        urlBuilder.i = null
        urlBuilder.h_2 = null
        return urlBuilder.a().h.trimEnd('/')
    }
}
