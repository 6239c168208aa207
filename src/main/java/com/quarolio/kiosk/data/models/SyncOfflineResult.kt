/*
 * Serializable pair of integer counts, synced and failed, encoded and decoded together.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SyncOfflineResult(
    val synced: Int,
    val failed: Int,
)
