package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

/**
 * The identity badge's display values. Every field is optional when decoding; a missing
 * [tenantName] becomes an empty string and the rest stay null.
 */
@Serializable
data class BadgeValues(
    val tenantName: String = "",
    val tenantLogo: String? = null,
    val locationName: String? = null,
    val deviceName: String? = null,
)
