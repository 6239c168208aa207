/*
 * Serializable reference pairing an id string with a name string.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
data class NamedRef(
    val id: String,
    val name: String,
)
