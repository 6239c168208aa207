package com.quarolio.kiosk.config

/** Calls to the config server. */
interface ConfigApi {
    /** Fetches the kiosk config. */
    suspend fun fetchConfig(since: String?): ConfigFetch

    /** Fetches one asset by its `sha256`; this call only returns the raw bytes. */
    suspend fun fetchAsset(path: String): ByteArray
}
