/*
 * Serializable printer test result: overall flag, optional TCP and SDK flags, and log lines.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrinterTestPayload(
  val address: String,
  val ok: Boolean,
  val tcpOk: Boolean? = null,
  val sdkOk: Boolean? = null,
  val logs: List<String> = emptyList()
)
