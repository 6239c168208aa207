/*
 * Serializable printer record in which every field defaults to null, so any field may be absent.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class DiscoveredPrinter(
    val name: String? = null,
    val address: String? = null,
    val model: String? = null,
    val zebraSerial: String? = null
)
