/*
 * Serializable body that carries a single required error string.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class FailJobRequest(val error: String)
