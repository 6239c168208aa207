/*
 * Seven serializable flags, each false by default, so a key missing from decoded input leaves that
 * flag off.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

@Serializable
data class V2Logout(
    val anonymous: Boolean = false,
    val byName: Boolean = false,
    val byEmail: Boolean = false,
    val byPhone: Boolean = false,
    val byCompany: Boolean = false,
    val byCode: Boolean = false,
    val byBadgeScan: Boolean = false,
)
