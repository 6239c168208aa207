package com.quarolio.kiosk.data.local

/**
 * Persisted copy of the published kiosk configuration: a single row (id=1)
 * holding the last-good payload as opaque JSON.
 */
data class ConfigCache(
    val id: Int = 1,
    val configVersion: String,
    /** The configuration serialized as JSON. */
    val json: String,
    val fetchedAt: Long,
)
