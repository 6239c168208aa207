/*
 * Serializable sign-out result pairing the visit id with its sign-out time string.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SignOutResult(
    val visitId: String,
    val signedOutAt: String,
)
