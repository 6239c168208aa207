/*
 * Defines one staff record that kotlinx.serialization can decode.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/**
 * If departmentId, department or jobTitle are missing, they default to null.
 */
@Serializable
data class StaffMember(
    val id: String,
    val name: String,
    val email: String,
    val departmentId: String? = null,
    val department: String? = null,
    val jobTitle: String? = null
)
