/*
 * Serializable question definition; only id, label and type lack defaults, so the other fields may
 * be absent from decoded input.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Question(
    val id: String,
    val label: String,
    val type: String,
    val required: Boolean = false,
    val order: Int = 0,
    val options: List<String> = emptyList(),
    val fieldKey: String? = null
)
