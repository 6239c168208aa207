/*
 * Passes the PIN and nullable hash straight to staffGate.attempt and returns its UnlockResult.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.ui.onsite.UnlockResult

internal suspend fun KioskViewModel.attemptStaffUnlock(pin: String, pinHash: String?): UnlockResult =
    staffGate.attempt(pin, pinHash)
