/*
 * Outcomes of managed pairing and reconnection attempts.
 */
package com.quarolio.kiosk.config

import com.quarolio.kiosk.data.models.AppConfig

sealed interface ManagedPairingResult {
    data object NotManaged : ManagedPairingResult
    data object AlreadyPaired : ManagedPairingResult
    data class Paired(val config: AppConfig) : ManagedPairingResult
    /**
     * Carries the exception message, or a fallback text when none exists.
     */
    data class Failed(val message: String) : ManagedPairingResult
}
