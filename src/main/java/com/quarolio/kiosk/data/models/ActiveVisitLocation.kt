/*
 * Serializable id-and-name pair for the location on an active visit.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ActiveVisitLocation(
    val id: String,
    val name: String
)
