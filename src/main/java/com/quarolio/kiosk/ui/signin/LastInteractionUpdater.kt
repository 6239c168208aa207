package com.quarolio.kiosk.ui.signin

import unnamed.e52
import unnamed.tj

internal class LastInteractionUpdater(
    private val lastInteraction: e52,
) {
    /**
     * The loop has no exit, so this ends only by an exception.
     */
    suspend fun invoke(scope: tj) {
        // Bump the last interaction after every awaited event
        while (true) {
            tj.e0(scope)
            bump(lastInteraction)
        }
    }
}
