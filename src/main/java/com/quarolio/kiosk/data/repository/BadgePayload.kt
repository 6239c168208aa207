package com.quarolio.kiosk.data.repository

import kotlinx.serialization.Serializable

/**
 * error is nullable but still has no default.
 */
@Serializable
internal data class BadgePayload(
    val clientUuid: String,
    val printerId: String,
    val error: String?,
)
