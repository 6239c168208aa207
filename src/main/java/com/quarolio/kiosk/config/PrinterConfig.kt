/*
 * Serializable printer record where only id is required, so missing keys decode to defaults.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
data class PrinterConfig(
    val id: String,
    val name: String = "",
    val address: String? = null,
    val model: String? = null,
)
