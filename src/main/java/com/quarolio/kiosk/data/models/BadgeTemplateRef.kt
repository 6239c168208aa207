/*
 * Serializable pair of required id and name strings, neither having a default.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class BadgeTemplateRef(
    val id: String,
    val name: String,
)
