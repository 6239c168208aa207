/*
 * Room table row that stores a set-aside raw string with its source, reason and time; Room
 * generates the id.
 */
package com.quarolio.kiosk.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "quarantined_record")
data class QuarantinedRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val source: String,
    val raw: String,
    val reason: String,            // why we quarantined
    val createdAt: Long
)
