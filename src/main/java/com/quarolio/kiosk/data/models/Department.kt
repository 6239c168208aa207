/*
 * Serializable record: id and name required, email optional and null when absent.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Department(
    val id: String,
    val name: String,
    val email: String? = null,
)
