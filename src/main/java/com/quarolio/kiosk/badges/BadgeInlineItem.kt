/*
 * Holds a serializable item whose kind is required; absent optional values decode as null.
 */
package com.quarolio.kiosk.badges

import kotlinx.serialization.Serializable

@Serializable
data class BadgeInlineItem(
    val kind: String,
    val field: String? = null,
    val prefix: String? = null,
    val radius: Float? = null,
)
