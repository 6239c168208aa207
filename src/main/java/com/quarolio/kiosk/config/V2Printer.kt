/*
 * Serializable printer record; any absent address, connection or model field decodes to the
 * default declared below.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
internal data class V2Printer(
    val id: String,
    val name: String,
    val address: String? = null,
    val connection: String = "NETWORK",
    val model: String = "ZC300",
)
