/*
 * Serializable sync result; every field has a default, so missing printers or logs decode as empty
 * lists and a missing error as null.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrinterSyncPayload(
    val printers: List<DiscoveredPrinter> = emptyList(),
    val logs: List<String> = emptyList(),
    val error: String? = null,
)
