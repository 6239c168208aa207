/*
 * Describes a print job for one printer address and template, with its source and retry state
 * starting PENDING at zero attempts.
 */
package com.quarolio.kiosk.data.local

import androidx.room.PrimaryKey

data class PrintJobLocal(
    @PrimaryKey val id: String,
    val clientUuid: String,
    val printerId: String,
    val printerAddress: String,
    val templateId: String,
    val status: PrintJobStatus = PrintJobStatus.PENDING,
    val attempts: Int = 0,
    val nextAttemptAt: Long,
    val lastError: String? = null,
    val source: PrintJobSource,
)
