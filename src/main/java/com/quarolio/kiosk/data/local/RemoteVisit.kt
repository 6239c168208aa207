/*
 * Describes a visit keyed by visitId: only visitor name and sign-in time are required, and every
 * contact, staff and sign-out field may be null.
 */
package com.quarolio.kiosk.data.local

import androidx.room.PrimaryKey

data class RemoteVisit(
  @PrimaryKey val visitId: String,
  val clientUuid: String? = null,
  val visitorName: String,
  val visitorCompany: String? = null,
  val visitorEmail: String? = null,
  val visitorPhone: String? = null,
  val signOutCode: String? = null,
  val signedInAt: Long,
  val staffName: String? = null,
  val signedOutAt: Long? = null
)
