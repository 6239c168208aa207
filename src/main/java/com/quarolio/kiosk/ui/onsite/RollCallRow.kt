/*
 * One visitor entry in a roll call, with a sign-in time as a Long and a notOnServer flag.
 */
package com.quarolio.kiosk.ui.onsite

data class RollCallRow(
  val visitorName: String,
  val visitorCompany: String?,
  val host: String?,
  val signedInAt: Long,
  val notOnServer: Boolean,
)
