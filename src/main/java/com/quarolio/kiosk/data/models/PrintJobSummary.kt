/*
 * Serializable print job id and status; both fields are required when decoding.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrintJobSummary(val id: String, val status: String)
