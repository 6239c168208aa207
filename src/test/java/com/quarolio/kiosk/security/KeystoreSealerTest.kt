package com.quarolio.kiosk.security

import android.app.Application
import com.quarolio.kiosk.standin.AndroidKeyStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeystoreSealerTest {
    @Before
    fun installKeystore() = AndroidKeyStoreProvider.install()

    @Test
    fun aValueAndAFileRoundTrip() {
        val sealer = KeystoreSealer()

        val text = sealer.seal("token-123".toByteArray())
        assertTrue(text.startsWith("ks1:"))
        assertEquals("token-123", String(sealer.open(text)))

        val photo = byteArrayOf(-1, -40, -1, -32, 0, 16, 74, 70)
        // sealBytes returns raw bytes, with the four ASCII magic characters first.
        val file = sealer.sealBytes(photo)
        assertEquals("KSF1", String(file, 0, 4))
        assertArrayEquals(photo, sealer.openBytes(file))
    }

    @Test
    fun tamperedOrUnsealedDataOpensToNull() {
        val sealer = KeystoreSealer()
        val text = sealer.seal("secret".toByteArray())
        // A character 20 places into the encoded body after the prefix. Swapping it for a
        // different letter alters the sealed data while keeping the prefix intact.
        val at = "ks1:".length + 20
        val flipped = text.substring(0, at) + (if (text[at] == 'A') 'B' else 'A') + text.substring(at + 1)

        assertNull(sealer.open(flipped))
        // Text without the "ks1:" prefix is refused, not returned as-is.
        assertNull(sealer.open("secret"))
        // The magic alone, with nothing after it, opens to null rather than throwing.
        assertNull(sealer.openBytes("KSF1".toByteArray()))
        // Bytes without the magic, such as an unsealed photo, open to null.
        assertNull(sealer.openBytes("plain photo".toByteArray()))
    }
}
