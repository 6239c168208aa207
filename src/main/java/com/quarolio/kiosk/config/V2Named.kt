/*
 * Serializable pair of an id and a name; both are required because neither has a default.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
data class V2Named(
    val id: String,
    val name: String
)
