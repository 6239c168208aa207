/*
 * Serializable holder of a single required PIN hash that has no default value.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
data class StaffAccess(
    val pinHash: String,
)
