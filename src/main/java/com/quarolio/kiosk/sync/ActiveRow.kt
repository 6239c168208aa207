/*
 * One visit row decoded with kotlinx.serialization; id, visitorName and signedInAt are required,
 * and the other fields default to null.
 */
package com.quarolio.kiosk.sync

import kotlinx.serialization.Serializable

@Serializable
internal data class ActiveRow(
    val id: String,
    val clientUuid: String? = null,
    val visitorName: String,
    val visitorCompany: String? = null,
    val visitorEmail: String? = null,
    val visitorPhone: String? = null,
    val signOutCode: String? = null,
    val signedInAt: String,
    val staff: Staff? = null,
) {
    /**
     * Nested staff object, left null when the key is absent.
     */
    @Serializable
    data class Staff(val name: String)
}
