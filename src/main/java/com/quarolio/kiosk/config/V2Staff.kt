/*
 * Serializable staff record; jobTitle and departmentId are optional and decode to null when
 * absent.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
internal data class V2Staff(
    val id: String,
    val name: String,
    val jobTitle: String? = null,
    val departmentId: String? = null,
)
