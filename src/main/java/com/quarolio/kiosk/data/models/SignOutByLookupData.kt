/*
 * Serializable sign-out request pairing a LogoutLookupField with its string value.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SignOutByLookupData(
    val lookup: LogoutLookupField,
    val value: String,
)
