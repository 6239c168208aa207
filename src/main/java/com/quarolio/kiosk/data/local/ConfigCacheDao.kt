/*
 * Database access for the cached kiosk config row and its asset records, keyed by SHA-256.
 */
package com.quarolio.kiosk.data.local

interface ConfigCacheDao {
    suspend fun current(): ConfigCache?

    suspend fun assets(): List<CachedAsset>

    suspend fun save(configCache: ConfigCache)

    suspend fun saveAsset(cachedAsset: CachedAsset)

    suspend fun deleteAsset(sha256: String)
}
