/*
 * Stores each online flag in the UI state and calls onReconnect only on a false-to-true change.
 */
package com.quarolio.kiosk.ui.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OnlineStateCollector(
    private val model: KioskViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Read before the update so the check below compares against the previous flag.
        val wasOnline = model._uiState.value.isOnline
        model._uiState.update { it.copy(isOnline = value) }
        if (value && !wasOnline) model.onReconnect()
    }
}
