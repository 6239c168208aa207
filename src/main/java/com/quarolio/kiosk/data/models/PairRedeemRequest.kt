/*
 * Serializable request body that holds one required code string.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PairRedeemRequest(val code: String)
