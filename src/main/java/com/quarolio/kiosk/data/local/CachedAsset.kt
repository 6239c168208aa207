package com.quarolio.kiosk.data.local

/**
 * Bookkeeping row for a cached asset blob, keyed by its content digest.
 *
 * @property sha256 Content digest of the blob.
 * @property contentType MIME type, e.g. `image/webp`.
 * @property size Byte size of the blob.
 * @property fetchedAt Time of the last fetch.
 */
data class CachedAsset(
    val sha256: String,
    val contentType: String,
    val size: Long,
    val fetchedAt: Long,
)
