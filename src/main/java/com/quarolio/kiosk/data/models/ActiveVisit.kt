package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/**
 * A currently-signed-in visitor.
 */
@Serializable
data class ActiveVisit(
    val id: String,
    val visitorName: String,
    val visitorCompany: String? = null,
    val visitorEmail: String? = null,
    val reason: String? = null,
    val signedInAt: String,
    val staff: ActiveVisitStaff? = null,
    val location: ActiveVisitLocation? = null,
)
