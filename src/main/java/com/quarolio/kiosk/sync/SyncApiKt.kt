@file:JvmName("SyncApiKt")

package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.repository.OutgoingEvent
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds the sync request body: an "events" array whose entries carry eventId, type,
 * occurredAt and payload, in that order. An empty queue gives {"events":[]}. The payload is
 * embedded as a nested JSON object, not as an encoded string.
 */
fun syncRequestBody(queued: List<OutgoingEvent>): JsonObject =
    JsonObject(mapOf("events" to JsonArray(queued.map { event ->
        JsonObject(linkedMapOf(
            "eventId" to JsonPrimitive(event.eventId),
            "type" to JsonPrimitive(event.type),
            "occurredAt" to JsonPrimitive(event.occurredAt),
            "payload" to event.payload,
        ))
    })))
