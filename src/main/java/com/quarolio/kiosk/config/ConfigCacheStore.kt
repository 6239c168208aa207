package com.quarolio.kiosk.config

import com.quarolio.kiosk.data.local.CachedAsset
import com.quarolio.kiosk.data.local.ConfigCache
import com.quarolio.kiosk.data.local.KioskDatabase
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The last good kiosk config (one `config_cache` row) and its assets (files in [assetRoot], named
 * by their SHA-256). [refresh] asks for `config?since=<cached version>`; a new config is committed
 * only once every asset it lists is on disk and verified, so a failed refresh keeps the old one.
 */
class ConfigCacheStore(
    private val db: KioskDatabase,
    private val assetRoot: File,
    private val api: ConfigApi,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    /** One refresh at a time; the view model's loop and the sync worker both call [refresh]. */
    private val refreshLock = Mutex()

    /** Pull the config; true when a new one was stored, false on `304`. Failures throw. */
    suspend fun refresh(): Boolean = refreshLock.withLock {
        val cached = db.config().current()
        val json = when (val fetch = api.fetchConfig(cached?.configVersion)) {
            is ConfigFetch.NotModified -> return@withLock false
            is ConfigFetch.Fetched -> fetch.json
        }
        val config = KioskConfigKt.parseKioskConfig(json)
        val now = clock()
        val stored = db.config().assets().associateBy { it.sha256 }
        for (asset in config.assets) {
            // Already cached and still on disk: nothing to download.
            if (asset.sha256 in stored && assetPath(asset.sha256).isFile) continue
            val bytes = api.fetchAsset(asset.sha256)
            if (bytes.size.toLong() != asset.size) {
                throw IOException("Asset ${asset.sha256}: ${bytes.size} bytes, expected ${asset.size}")
            }
            if (!sha256Hex(bytes).equals(asset.sha256, ignoreCase = true)) {
                throw IOException("Asset ${asset.sha256}: SHA-256 mismatch")
            }
            writeAsset(asset.sha256, bytes)
            db.config().saveAsset(CachedAsset(asset.sha256, asset.contentType, asset.size, now))
        }
        db.config().save(ConfigCache(configVersion = config.configVersion, json = json, fetchedAt = now))
        // Assets the new config no longer lists are dropped.
        val listed = config.assets.map { it.sha256 }.toSet()
        for (old in stored.keys - listed) {
            db.config().deleteAsset(old)
            withContext(Dispatchers.IO) { assetPath(old).delete() }
        }
        true
    }

    /** The cached config, or null when none was ever stored. */
    suspend fun current(): KioskConfig? = db.config().current()?.let { KioskConfigKt.parseKioskConfig(it.json) }

    /** The cached config as the UI reads it, `asset:` references resolved to cached files. */
    suspend fun currentUi(): UiConfig? =
        db.config().current()?.let { row -> UiConfigKt.uiConfigFrom(row.json) { ref: String -> assetFile(ref) } }

    /**
     * Like [currentUi], but with nothing cached yet (just paired) it refreshes first. A failed
     * refresh gives null.
     */
    suspend fun loadUi(): UiConfig? {
        currentUi()?.let { return it }
        try {
            refresh()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        return currentUi()
    }

    /** The cached file of an `asset:<sha256>` reference, or null when it isn't one or isn't cached. */
    fun assetFile(ref: String): File? {
        if (!ref.startsWith(KioskConfigKt.ASSET_REF)) return null
        return assetPath(ref.removePrefix(KioskConfigKt.ASSET_REF)).takeIf { it.isFile }
    }

    private fun assetPath(sha256: String) = File(assetRoot, sha256)

    /** Written to a temporary file and renamed, so a half-written asset never carries the name. */
    private suspend fun writeAsset(sha256: String, bytes: ByteArray) = withContext(Dispatchers.IO) {
        assetRoot.mkdirs()
        val tmp = File(assetRoot, "$sha256.tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(assetPath(sha256))) throw IOException("Can't store asset $sha256")
    }

    companion object {
        private fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { hexByte(it) }

        /** One digest byte as two lower-case hex digits. */
        fun hexByte(byte: Byte): String = "%02x".format(byte)
    }
}
