/*
 * Stores each reconnect-pending flag in the UI state; when the flag is true, it then calls
 * reconnectFromManagedConfig.
 */
package com.quarolio.kiosk.ui.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ReconnectCollector(
    private val model: KioskViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model._uiState.update { it.copy(reconnectPending = value) }
        if (value) model.reconnectFromManagedConfig()
    }
}
