/*
 * Mirrors each emitted queue depth into the model's UI state, replacing the previous count.
 */
package com.quarolio.kiosk.ui.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class QueueDepthCollector(
    private val model: KioskViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        model._uiState.update { it.copy(queueDepth = value) }
    }
}
