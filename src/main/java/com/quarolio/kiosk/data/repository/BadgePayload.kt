package com.quarolio.kiosk.data.repository

import kotlinx.serialization.Serializable

/**
 * Private to this file; error is nullable but still has no default.
 */
@Serializable
private data class BadgePayload(
    val clientUuid: String,
    val printerId: String,
    val error: String?,
)
