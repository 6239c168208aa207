/*
 * Holds one immutable snapshot of everything the kiosk screens show: current screen, loaded config
 * and lists, offline and sync flags, confirmation text and printer debug state. Two computed
 * properties derive the brand color and pending-work count from these fields.
 */
package com.quarolio.kiosk.ui.state

import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.OfflineRecord
import com.quarolio.kiosk.data.models.PrintJobSummary
import com.quarolio.kiosk.data.models.StaffMember
import com.quarolio.kiosk.data.repository.OnSiteVisitor

/**
 * Defaults describe startup: loading, assumed online, nothing fetched or queued.
 */
data class KioskUiState(
    val screen: KioskScreen = KioskScreen.Boot.INSTANCE,
    val config: AppConfig? = null,
    val staff: List<StaffMember> = emptyList(),
    val onSite: List<OnSiteVisitor> = emptyList(),
    val onSiteFetchedAt: Long? = null,
    val staffPinHash: String? = null,
    val offlineQueue: List<OfflineRecord> = emptyList(),
    val isOnline: Boolean = true,
    val isLoading: Boolean = true,
    val isSyncing: Boolean = false,
    val lastVisitId: String? = null,
    val lastPrintJob: PrintJobSummary? = null,
    val confirmationMessage: String? = null,
    val confirmationSubtitle: String? = null,
    val confirmationPrintLine: String? = null,
    val pendingEvents: Int = 0,
    val disconnected: Boolean = false,
    val errorMessage: String? = null,
    val printerDebugOpen: Boolean = false,
    val printerDebugLogs: List<String> = emptyList(),
    val printerDebugScanning: Boolean = false,
) {
    /**
     * Falls back to DEFAULT_PRIMARY when config, app or the color is null, or the color is blank.
     */
    val brandPrimary: String
        get() = config?.app?.primaryColor?.takeIf { it.isNotBlank() } ?: DEFAULT_PRIMARY

    /**
     * Adds queued offline records to pending events, so 3 records and 2 events give 5.
     */
    val queueCount: Int get() = offlineQueue.size + pendingEvents

    companion object {
        const val DEFAULT_PRIMARY = "#0B6E4F"
    }
}
