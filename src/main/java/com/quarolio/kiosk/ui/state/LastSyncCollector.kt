/*
 * Copies each emitted last-sync value, null included, into the model's UI state as lastSyncMillis.
 */
package com.quarolio.kiosk.ui.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class LastSyncCollector(
    private val model: KioskViewModel,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        model._uiState.update { it.copy(lastSyncMillis = value) }
    }
}
