package com.quarolio.kiosk.data.repository

import com.quarolio.kiosk.data.models.SignInAnswer

/**
 * Describes a new sign-in. All fields are optional except [visitorName].
 */
data class NewVisit(
    val visitorName: String,
    val visitorCompany: String? = null,
    val visitorEmail: String? = null,
    val visitorPhone: String? = null,
    val visitorVehicle: String? = null,
    val reason: String? = null,
    val staffId: String? = null,
    val departmentId: String? = null,
    val answers: List<SignInAnswer> = emptyList(),
    val photoPath: String? = null
)
