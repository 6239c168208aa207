package com.quarolio.kiosk.data.repository

import android.app.Application
import android.content.RestrictionsManager
import android.os.Bundle
import com.quarolio.kiosk.PortalFixture
import com.quarolio.kiosk.config.AndroidManagedConfigSource
import com.quarolio.kiosk.config.ManagedPairing
import com.quarolio.kiosk.config.ManagedPairingResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KioskRepositoryTest {
    @Test
    fun pairByCodeAtTheBuiltInHostStoresSealedCredentialsAndLoadsTheConfig() = PortalFixture(443).use { f ->
        runBlocking {
            val config = f.repository.pairWithCode("123456")

            assertEquals("Quarolio HQ Lobby", config.app.name)
            assertTrue(config.app.logoUrl!!.startsWith("file:"))
            val credentials = f.store.getCredentials()!!
            assertEquals("app-lobby", credentials.appId)
            assertEquals("https://127.0.0.1", credentials.baseUrl)
            // ISO-8859-1 maps each byte to one char, so the raw store file can be searched as
            // text.
            val stored = f.storeFile.readText(Charsets.ISO_8859_1)
            // Sealed values carry the `ks1:` prefix, and the plaintext secret must appear nowhere
            // in the file.
            assertTrue(stored.contains("ks1:"))
            assertFalse(stored.contains(credentials.apiSecret))
        }
    }

    @Test
    fun pairFromManagedConfigurationOnce() = PortalFixture().use { f ->
        val restrictions = Bundle().apply {
            putString("server_url", f.portal.url())
            putString("pairing_token", "mdm-token-lobby")
        }
        // Robolectric's shadow hands these restrictions to the managed config source as if a
        // device-management app had set them.
        shadowOf(f.app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(restrictions)
        val pairing = ManagedPairing(AndroidManagedConfigSource(f.app), f.repository)
        runBlocking {
            val result = pairing.pairIfNeeded() as ManagedPairingResult.Paired

            assertEquals("Quarolio HQ Lobby", result.config.app.name)
            assertEquals(f.portal.url(), f.store.getCredentials()!!.baseUrl)
            // The credentials now exist, so a second call reports `AlreadyPaired` instead of
            // pairing again.
            assertEquals(ManagedPairingResult.AlreadyPaired, pairing.pairIfNeeded())
        }
    }
}
