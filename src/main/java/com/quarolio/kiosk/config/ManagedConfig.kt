package com.quarolio.kiosk.config

/**
 * Server URL and pairing token delivered through managed app configuration.
 */
data class ManagedConfig(val serverUrl: String, val pairingToken: String)
