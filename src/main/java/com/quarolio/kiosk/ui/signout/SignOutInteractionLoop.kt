package com.quarolio.kiosk.ui.signout

import java.time.Instant

import unnamed.e52
import unnamed.tj

// Waits on the scope over and over, bumping the interaction state after each wait.
internal suspend fun tj.signOutInteractionLoop(
    onUserInteraction: () -> Unit,
    lastInteraction: e52<Instant?>
) {
    // The loop has no exit; it ends only when e0 or bump throws.
    while (true) {
        e0()
        bump(onUserInteraction, lastInteraction)
    }
}
