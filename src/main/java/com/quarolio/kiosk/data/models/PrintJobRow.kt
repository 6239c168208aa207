/*
 * Serializable record of one print job, where only id is required; any other field missing from
 * the payload decodes to null through its default.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrintJobRow(
    val id: String,
    val printerAddress: String? = null,
    val status: String? = null,
    val visitId: String? = null,
    val visitorName: String? = null,
    val printerId: String? = null,
    val printerName: String? = null,
    val badgeTemplateId: String? = null,
    val createdAt: String? = null
)
