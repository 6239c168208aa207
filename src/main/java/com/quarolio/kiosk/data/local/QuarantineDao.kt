/*
 * Stores and lists records set aside because they could not be read.
 */
package com.quarolio.kiosk.data.local

interface QuarantineDao {
    suspend fun insert(record: QuarantinedRecord): Long

    suspend fun all(): List<QuarantinedRecord>
}
