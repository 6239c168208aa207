package com.quarolio.kiosk.printing

/** Reachability snapshot of a printer. */
data class PrinterStatus(
    val reachable: Boolean,
    val detail: String? = null,
)
