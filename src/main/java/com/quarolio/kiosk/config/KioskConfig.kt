package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

/**
 * The kiosk config profile. Only [configVersion] is required; every other field falls back to its
 * default when absent.
 */
@Serializable
data class KioskConfig(
    val configVersion: String,
    val badge: BadgeValues = BadgeValues(),
    val staff: List<NamedRef> = emptyList(),
    val departments: List<NamedRef> = emptyList(),
    val printRule: PrintRuleConfig? = null,
    val assets: List<AssetEntry> = emptyList(),
    val staffAccess: StaffAccess? = null,
    val retentionDays: Int? = null,
)
