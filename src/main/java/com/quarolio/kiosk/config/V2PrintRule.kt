/*
 * Module-internal serializable pairing of a named badge template with a printer.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
internal data class V2PrintRule(
    val badgeTemplate: V2Named,
    val printer: V2Printer
)
