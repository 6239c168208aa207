package com.quarolio.kiosk.ui.onsite

/**
 * Guards the staff screens with the PIN from the config. After [MAX_ATTEMPTS] wrong PINs
 * in a row every attempt is refused for [LOCKOUT_MS]; a correct PIN resets the count.
 */
class StaffGate {
    private var failures = 0
    private var lockedUntil = 0L

    @Synchronized
    fun unlock(pin: String, pinHash: String?): UnlockResult {
        if (pinHash == null) return UnlockResult.NoPin
        val now = System.currentTimeMillis()
        // While locked out the PIN is not even checked.
        if (now < lockedUntil) return UnlockResult.LockedOut(lockedUntil)
        if (StaffPin.INSTANCE.verify(pin, pinHash)) {
            failures = 0
            return UnlockResult.Unlocked
        }
        failures++
        if (failures >= MAX_ATTEMPTS) {
            failures = 0
            lockedUntil = now + LOCKOUT_MS
            return UnlockResult.LockedOut(lockedUntil)
        }
        return UnlockResult.Wrong(MAX_ATTEMPTS - failures)
    }

    companion object {
        /** Wrong PINs allowed before a lockout. */
        const val MAX_ATTEMPTS = 5
        /** A lockout lasts 5 minutes. */
        const val LOCKOUT_MS = 5 * 60_000L
    }
}
