/*
 * Serializable sign-out request that identifies the visit by its id alone.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SignOutByVisitData(
    val visitId: String,
)
