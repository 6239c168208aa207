/*
 * Immutable display data for one roll-call list: heading, optional warning and rows.
 */
package com.quarolio.kiosk.ui.onsite

data class RollCallPage(
  val heading: String,
  val warning: String?,
  val rows: List<RollCallRow>,
)
