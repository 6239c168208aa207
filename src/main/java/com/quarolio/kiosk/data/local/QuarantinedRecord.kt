package com.quarolio.kiosk.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "quarantine")
data class QuarantinedRecord(
    @PrimaryKey(autoGenerate = false) val id: Long = 0,
    val source: String,
    val raw: String,
    val reason: String,            // why we quarantined
    val createdAt: Long
)
