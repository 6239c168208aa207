/*
 * Serializable sign-in result holding the visit id, a sign-in time string and an optional print
 * job that defaults to null.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SignInResult(
    val visitId: String,
    val signedInAt: String,
    val printJob: PrintJobSummary? = null,
)
