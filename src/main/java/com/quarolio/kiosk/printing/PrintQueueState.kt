package com.quarolio.kiosk.printing

/**
 * Last print outcome.
 */
data class PrintQueueState(
    val lastResult: String? = null,
    val lastError: String? = null,
    val lastPrinterId: String? = null,
)
