/*
 * Holds one queued event's JSON payload plus retry state: it starts PENDING with zero attempts and
 * a required next-attempt time.
 */
package com.quarolio.kiosk.data.local

import androidx.room.PrimaryKey

data class OutboxEvent(
    @PrimaryKey val eventId: String,
    val clientUuid: String,
    val type: String,
    val payloadJson: String,
    val occurredAt: Long,
    val status: OutboxStatus = OutboxStatus.PENDING,
    val attempts: Int = 0,
    val nextAttemptAt: Long,
    val lastError: String? = null
)
