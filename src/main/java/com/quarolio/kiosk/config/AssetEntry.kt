package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

/**
 * One entry of the asset catalog in the config JSON: the content hash, content type and byte size
 * of an asset.
 */
@Serializable
data class AssetEntry(
    val sha256: String,
    val contentType: String,
    val size: Long,
)
