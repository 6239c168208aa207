/*
 * Serializable config root: only app is required; missing lists decode empty, missing printRule
 * null.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class AppConfig(
    val app: AppBranding,
    val questions: List<Question> = emptyList(),
    val departments: List<Department> = emptyList(),
    val printRule: PrintRuleConfig? = null,
)
