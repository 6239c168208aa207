/*
 * Serializable record that holds arbitrary JSON data, with retryCount defaulting to zero when
 * absent.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class OfflineRecord(
    val id: String,
    val type: String,
    val data: JsonElement,
    val timestamp: String,
    val retryCount: Int = 0
)
