/*
 * Sends a batch of outgoing events and returns the server's sync response.
 */
package com.quarolio.kiosk.sync

import com.quarolio.kiosk.data.repository.OutgoingEvent

interface SyncApi {
    suspend fun send(events: List<OutgoingEvent>): SyncResponse
}
