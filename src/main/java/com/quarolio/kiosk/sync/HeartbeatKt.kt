@file:JvmName("HeartbeatKt")

package com.quarolio.kiosk.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import kotlinx.serialization.json.Json

/** Json for the heartbeat body: unknown keys are ignored and parsing is lenient. */
private val heartbeatFormat = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

fun heartbeatJson(body: HeartbeatBody): String = heartbeatFormat.encodeToString(HeartbeatBody.serializer(), body)

/**
 * Never fails on connectivity: a missing service or any error reading capabilities reports
 * "NONE".
 */
fun readDeviceStatus(context: Context): DeviceStatus {
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = runCatching {
        connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
    }.getOrNull()
    // With several transports, Ethernet wins over Wi-Fi, which wins over cellular; any other
    // transport is "OTHER".
    val networkType = when {
        capabilities == null -> "NONE"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
        else -> "OTHER"
    }
    val batteryManager = context.getSystemService(BatteryManager::class.java)
    // Capacity in percent; values outside 0..100 mean "unknown", so -1, 120 or a missing
    // BatteryManager give a null level.
    val level = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    return DeviceStatus(networkType, level?.takeIf { it in 0..100 }?.toDouble())
}
