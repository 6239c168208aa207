package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/** Full saved configuration */
@Serializable
data class StoredCredentials(
    val appId: String,
    val apiKey: String,
    val apiSecret: String,
    val baseUrl: String
)
