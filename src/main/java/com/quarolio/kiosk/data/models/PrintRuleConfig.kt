/*
 * Serializable print rule with no defaults, so decoding needs every field present.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrintRuleConfig(
    val enabled: Boolean,
    val badgeTemplate: BadgeTemplateRef,
    val printer: PrinterRef
)
