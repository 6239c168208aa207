package com.quarolio.kiosk.sync

import kotlinx.serialization.Serializable
import unnamed.PrinterStatus

/**
 * PrinterStatus must itself be serializable, or this class's generated serializer will not
 * compile.
 */
@Serializable
data class HeartbeatBody(
    val appVersion: String,
    val outboxDepth: Int,
    val oldestPendingAt: String?,
    val printQueueDepth: Int,
    val lastPrintResult: String?,
    val printerStatus: PrinterStatus?,
    val networkType: String,
    val batteryLevel: Double?,
    val configVersion: String?,
)
