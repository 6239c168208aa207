/*
 * Decodes the active-visits payload, where absent fields fall back to an empty list and zero.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/**
 * The count is read as its own field and is not computed from the visits list.
 */
@Serializable
data class ActiveVisitsResponse(
    val visits: List<ActiveVisit> = emptyList(),
    val count: Int = 0
)
