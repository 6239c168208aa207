/*
 * Sends one heartbeat body; nothing is returned to the caller.
 */
package com.quarolio.kiosk.sync

interface HeartbeatApi {
    suspend fun send(body: HeartbeatBody)
}
