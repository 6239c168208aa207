/*
 * Serializable print rule combining one badge template with one printer.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
data class PrintRuleConfig(
    val badgeTemplate: TemplateConfig,
    val printer: PrinterConfig,
)
