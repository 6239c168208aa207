/*
 * Plain value pairing a network type with a battery level that may be null.
 */
package com.quarolio.kiosk.sync

data class DeviceStatus(
    val networkType: String,
    val batteryLevel: Double?,
)
