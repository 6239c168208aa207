package com.quarolio.kiosk.data.local

/**
 * A visit recorded on the kiosk.
 */
data class VisitLocal(
    val clientUuid: String,
    val serverVisitId: String? = null,

    val visitorName: String,
    val visitorCompany: String? = null,
    val visitorEmail: String? = null,
    val visitorPhone: String? = null,
    val visitorVehicle: String? = null,
    val reason: String? = null,
    val staffId: String? = null,
    val departmentId: String? = null,

    val answersJson: String,
    val photoPath: String? = null,
    val signOutCode: String,

    val signedInAt: Long,
    val signedOutAt: Long? = null,

    val syncState: VisitSyncState = VisitSyncState.PENDING,
)
