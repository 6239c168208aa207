package com.quarolio.kiosk.printing

/** One physical card printer, addressed by [host] and [port]. */
data class PrinterTarget(val printerId: String, val host: String, val port: Int = PrintQueueController.DEFAULT_PORT, val model: String? = null)
