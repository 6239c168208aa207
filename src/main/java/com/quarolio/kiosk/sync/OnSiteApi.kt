/*
 * Declares the one call that returns the active visits as RemoteVisit rows.
 */
package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.local.RemoteVisit

interface OnSiteApi {
    suspend fun fetchActive(): List<RemoteVisit>
}
