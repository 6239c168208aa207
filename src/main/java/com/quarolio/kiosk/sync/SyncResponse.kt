/*
 * Models a sync reply as per-event outcomes, a whole-batch refusal, or a future-timestamp
 * rejection.
 */
package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.repository.EventOutcome

/** A normalized sync response. */
sealed interface SyncResponse {
    data class Results(val results: List<EventOutcome>) : SyncResponse

    /** Batch-level failure (the whole request was rejected, nothing per-event). */
    data class BatchRefused(val httpStatus: Int, val code: String) : SyncResponse

    /**
     * eventIds defaults to empty when the rejection names no events.
     */
    data class FutureTimestamp(
        val message: String,
        val eventIds: List<String> = emptyList(),
    ) : SyncResponse
}
