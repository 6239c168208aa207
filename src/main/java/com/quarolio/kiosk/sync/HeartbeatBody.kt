package com.quarolio.kiosk.sync

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * printerStatus is a free-form JSON object (`{printerId, lastError}`).
 */
@Serializable
data class HeartbeatBody(
    val appVersion: String,
    val outboxDepth: Int,
    val oldestPendingAt: String?,
    val printQueueDepth: Int,
    val lastPrintResult: String?,
    val printerStatus: JsonObject?,
    val networkType: String,
    val batteryLevel: Double?,
    val configVersion: String?,
)
