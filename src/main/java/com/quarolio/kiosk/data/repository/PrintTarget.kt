/*
 * Groups a printer id, a printer address and a template id into one value.
 */
package com.quarolio.kiosk.data.repository

data class PrintTarget(
    val printerId: String,
    val printerAddress: String,
    val templateId: String
)
