/*
 * Carries one visitor sign-in as a serializable record, from contact details and answers through
 * to its sign-out code and local-print flag.
 */
package com.quarolio.kiosk.data.repository

import com.quarolio.kiosk.data.models.SignInAnswer
import kotlinx.serialization.Serializable

/**
 * Only clientUuid, visitorName, answers, signOutCode and printedLocally are non-null.
 */
@Serializable
data class SignedInPayload(
    val clientUuid: String,
    val visitorName: String,
    val visitorCompany: String?,
    val visitorEmail: String?,
    val visitorPhone: String?,
    val visitorVehicle: String?,
    val reason: String?,
    val staffId: String?,
    val departmentId: String?,
    val answers: List<SignInAnswer>,
    val signOutCode: String,
    val printedLocally: Boolean,
)
