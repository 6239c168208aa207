package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/** Response wrapper for the staff list */
@Serializable
data class StaffResponse(
    val staff: List<StaffMember> = emptyList()
)
