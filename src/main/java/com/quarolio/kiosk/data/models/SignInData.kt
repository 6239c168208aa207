/*
 * Serializable sign-in record for one visitor, where only the visitor name must be supplied.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SignInData(
    val visitorName: String,
    val visitorCompany: String? = null,
    val visitorEmail: String? = null,
    val visitorPhone: String? = null,
    val visitorVehicle: String? = null,
    val reason: String? = null,
    val staffId: String? = null,
    val departmentId: String? = null,
    val answers: List<SignInAnswer> = emptyList(),
)
