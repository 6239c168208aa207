/*
 * Serializable request carrying one required open flag, with no default value.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class DebugConsoleRequest(
    val open: Boolean,
)
