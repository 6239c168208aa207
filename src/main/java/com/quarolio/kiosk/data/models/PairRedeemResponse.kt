/*
 * Holds the serializable reply to a pairing redeem and turns it into stored credentials.
 */
package com.quarolio.kiosk.data.models

import com.quarolio.kiosk.data.api.SecureHttp
import kotlinx.serialization.Serializable

@Serializable
data class PairRedeemResponse(
    val appId: String,
    val apiKey: String,
    val apiSecret: String,
    val baseUrl: String
) {
    /**
     * The other fields are copied unchanged, but baseUrl is first passed through
     * SecureHttp.requireHttpsOrigin.
     */
    fun toCredentials(): StoredCredentials = StoredCredentials(
        appId = appId,
        apiKey = apiKey,
        apiSecret = apiSecret,
        baseUrl = SecureHttp.requireHttpsOrigin(baseUrl)
    )
}
