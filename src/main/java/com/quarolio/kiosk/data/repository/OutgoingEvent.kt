/*
 * Holds an immutable event record with a JSON object payload and an attempts counter that defaults
 * to zero.
 */
package com.quarolio.kiosk.data.repository

import kotlinx.serialization.json.JsonObject

data class OutgoingEvent(
    val eventId: String,
    val type: String,
    val occurredAtMillis: Long,
    val occurredAt: String,
    val payload: JsonObject,
    val attempts: Int = 0
)
