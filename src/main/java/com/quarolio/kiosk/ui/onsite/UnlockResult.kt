package com.quarolio.kiosk.ui.onsite

/**
 * Sealed, so a `when` over an unlock attempt must handle all four outcomes exhaustively.
 */
sealed interface UnlockResult {
    /** No PIN configured - cannot unlock. */
    data object NoPin : UnlockResult

    /** Currently in lockout; [untilMillis] is when the lockout ends. */
    data class LockedOut(val untilMillis: Long) : UnlockResult

    /** Wrong PIN; [attemptsLeft] remain before lockout. */
    data class Wrong(val attemptsLeft: Int) : UnlockResult

    /** PIN correct. */
    data object Unlocked : UnlockResult
}
