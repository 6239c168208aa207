/*
 * Serializable printer record; address may be omitted when decoding and then defaults to null.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrinterRef(
    val id: String,
    val name: String,
    val address: String? = null,
    val connection: String,
    val model: String,
)
