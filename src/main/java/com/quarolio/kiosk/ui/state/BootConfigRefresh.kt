/*
 * Refreshes the config cache; a failure is only logged, so loadStaffAccess and printLocally still
 * run afterward.
 */
package com.quarolio.kiosk.ui.state

import android.util.Log

internal suspend fun KioskViewModel.bootConfigRefresh() {
    runCatching { container.configCache.refresh() }
        .onFailure { e -> Log.i("KioskViewModel", "Config refresh failed; using the cached config", e) }
    loadStaffAccess()
    printLocally()
}
