@file:JvmName("ManagedConfigKt")

package com.quarolio.kiosk.config

import android.os.Bundle
import com.quarolio.kiosk.data.api.SecureHttp

/**
 * Managed-configuration keys read from the restrictions bundle.
 */
const val MANAGED_SERVER_URL = "server_url"
const val MANAGED_PAIRING_TOKEN = "pairing_token"

/**
 * Read the managed [ManagedConfig] off the restrictions Bundle, using the [MANAGED_SERVER_URL] /
 * [MANAGED_PAIRING_TOKEN] keys. Returns null when either is absent or blank, or when the server URL
 * is rejected by [SecureHttp.requireHttpsOrigin].
 */
fun managedConfigFrom(bundle: Bundle?): ManagedConfig? {
    // Trimming makes whitespace-only values count as absent.
    val url = bundle?.getString(MANAGED_SERVER_URL)?.trim().orEmpty()
    val token = bundle?.getString(MANAGED_PAIRING_TOKEN)?.trim().orEmpty()
    if (url.isEmpty() || token.isEmpty()) return null
    // Any exception from the HTTPS check becomes null, so a rejected URL yields no managed config
    // instead of a crash.
    val httpsUrl = runCatching { SecureHttp.requireHttpsOrigin(url) }.getOrNull() ?: return null
    return ManagedConfig(httpsUrl, token)
}
