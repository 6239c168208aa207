/*
 * Declares the outbox event store's operations as suspend calls, plus one Flow for the pending
 * count; callers await each read or write, while the count is collected as a stream.
 */
package com.quarolio.kiosk.data.local

import kotlinx.coroutines.flow.Flow

/** Access to the stored [OutboxEvent]s. */
interface OutboxDao {
    suspend fun forVisit(visitId: String): List<OutboxEvent>

    suspend fun due(now: Long, limit: Int, horizon: Long): List<OutboxEvent>

    suspend fun failed(): List<OutboxEvent>

    suspend fun openSignOutKeys(): List<String>

    suspend fun pendingCount(): Int

    /**
     * Not a suspend function: callers collect the returned Flow rather than awaiting a single
     * value as with pendingCount.
     */
    fun observePendingCount(): Flow<Int>

    suspend fun oldestPendingAt(): Long?

    suspend fun nextDueAt(): Long?

    suspend fun get(id: String): OutboxEvent?

    suspend fun insert(event: OutboxEvent)

    /**
     * attemptsDelta defaults to 0 when a caller leaves it out.
     */
    suspend fun update(eventId: String, status: OutboxStatus, nextAttemptAt: Long, lastError: String?, attemptsDelta: Int = 0)

    suspend fun releaseSending(): Int

    suspend fun deleteForVisits(visitIds: List<String>)
}
