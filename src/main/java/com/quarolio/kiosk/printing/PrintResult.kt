package com.quarolio.kiosk.printing

/**
 * Outcome of a print attempt.
 */
sealed interface PrintResult {
    data object Ok : PrintResult
    /**
     * Ok carries no detail; both failure cases carry a reason string.
     */
    data class Retryable(val reason: String) : PrintResult
    data class Fatal(val reason: String) : PrintResult
}
