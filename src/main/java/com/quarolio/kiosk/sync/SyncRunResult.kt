/*
 * Tells the caller of a sync run whether another run is needed and when; SyncWorker schedules
 * RetryAt and ClockAhead the same way.
 */
package com.quarolio.kiosk.sync

sealed interface SyncRunResult {
    /** Nothing more to do — no extra run is scheduled. */
    data object Idle : SyncRunResult

    /** Run again at this time. */
    data class RetryAt(val at: Long) : SyncRunResult

    /**
     * Server rejected the offset as too far in the future; sync is
     * retried at [retryAt].
     */
    data class ClockAhead(val retryAt: Long, val message: String) : SyncRunResult
}
