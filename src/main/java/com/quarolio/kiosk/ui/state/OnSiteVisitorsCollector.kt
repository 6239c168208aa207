/*
 * Writes each emitted on-site visitor list, null included, into the model's UI state through an
 * atomic update, replacing the previous list.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.data.repository.OnSiteVisitor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OnSiteVisitorsCollector(
    private val model: KioskViewModel,
) : FlowCollector<List<OnSiteVisitor>?> {
    override suspend fun emit(value: List<OnSiteVisitor>?) {
        model._uiState.update { it.copy(onSiteVisitors = value) }
    }
}
