/*
 * Serializable template whose layout stays an untyped JSON object, while name defaults to empty.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class TemplateConfig(
    val id: String,
    val name: String = "",
    val layout: JsonObject,
)
