/*
 * Pairs a kiosk and checks the config cache. The logo asset must be stored under its SHA-256 and
 * exposed to the UI as a file URI. A second refresh sends the current version and gets 304. A new
 * version whose asset fails its hash must throw and leave the cached version and file untouched.
 */
package com.quarolio.kiosk.config

import android.app.Application
import com.quarolio.kiosk.PortalFixture
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigCacheStoreTest {
    @Test
    fun refreshDownloadsVerifiedAssetsAndAnswers304WithNoChange() = PortalFixture().use { f ->
        f.pair()
        val cache = f.configCache
        runBlocking {
            // The fixture's config lists exactly one asset; `single()` fails otherwise.
            val sha = cache.current()!!.assets.single().sha256
            val logo = cache.assetFile("asset:$sha")!!
            val digest = MessageDigest.getInstance("SHA-256").digest(logo.readBytes())
            // The stored file's bytes must hash, as lowercase hex, to the name the config gives
            // it.
            assertEquals(sha, digest.joinToString("") { "%02x".format(it) })
            assertEquals(logo.toURI().toString(), cache.currentUi()!!.config.app.logoUrl)

            // `refresh()` returns false when nothing changed, and the portal log shows a
            // conditional request for v1 answered 304.
            assertFalse(cache.refresh())
            assertTrue(f.portal.requests().last().endsWith("/config?since=v1 304"))

            // A new version whose asset doesn't match its hash is not taken; the last good one stays.
            val bad = "0".repeat(64)
            f.portal.putAsset(bad, byteArrayOf(1, 2, 3))
            // Bumps the version, points the asset at the new hash and sets its size to the 3
            // served bytes, so only the hash check can reject it.
            f.portal.setConfig(f.portal.config().replace("\"v1\"", "\"v2\"").replace(sha, bad).replace("\"size\": 294", "\"size\": 3"))
            try {
                cache.refresh()
                fail("refresh took an asset that doesn't match its hash")
            } catch (expected: java.io.IOException) {
            }
            // After the failed refresh the cache still reports v1 and still serves the old logo
            // file byte for byte.
            assertEquals("v1", cache.current()!!.configVersion)
            assertNotNull(cache.assetFile("asset:$sha"))
            assertArrayEquals(logo.readBytes(), cache.assetFile("asset:$sha")!!.readBytes())
        }
    }
}
