/*
 * Keeps the local print job queue: jobs are stored, fetched when due in batches of at most
 * `limit`, marked as printing and then settled with a status, attempt count, next attempt time and
 * last error.
 */
package com.quarolio.kiosk.data.local

import kotlinx.coroutines.flow.Flow

interface PrintJobDao {
    suspend fun deleteForVisits(list: List<String>)

    suspend fun due(now: Long, limit: Int): List<PrintJobLocal>

    suspend fun failInterrupted(error: String): Int

    suspend fun forVisit(visitUuid: String): List<PrintJobLocal>

    suspend fun get(jobId: String): PrintJobLocal?

    suspend fun insert(printJobLocal: PrintJobLocal)

    suspend fun insertIfAbsent(printJobLocal: PrintJobLocal): Long

    suspend fun markPrinting(jobId: String): Int

    fun observePendingCount(): Flow<Int>

    suspend fun pendingCount(): Int

    suspend fun settle(jobId: String, printJobStatus: PrintJobStatus, attempts: Int, nextAttemptAt: Long, lastError: String?)
}
