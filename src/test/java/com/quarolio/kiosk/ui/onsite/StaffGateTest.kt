/*
 * Checks StaffGate's lockout and StaffPin.verify with hashes of the form
 * "pbkdf2-sha256$iterations$salt$key", built here by the JDK. The right PIN unlocks, and a missing
 * hash gives NoPin. Wrong PINs count the remaining attempts down to a lockout that refuses even
 * the right PIN. verify rejects an empty PIN and every malformed hash.
 */
package com.quarolio.kiosk.ui.onsite

import android.app.Application
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StaffGateTest {
    /**
     * A fixed salt, so every hash for the same PIN and iteration count is identical.
     */
    private val salt = "kiosk-salt".toByteArray()

    // Hashed with the JDK's own PBKDF2, so StaffPin's hand-written one is checked against it.
    private fun hash(pin: String, iterations: Int = 1000, length: Int = 40): String {
        // The key length is given in bits: 40 bytes × 8 = 320.
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(pin.toCharArray(), salt, iterations, length * 8)).encoded
        // "\$" is a literal dollar sign in a Kotlin string, not a template.
        return "pbkdf2-sha256\$$iterations\$" + Base64.encodeToString(salt, Base64.NO_WRAP) +
            "\$" + Base64.encodeToString(key, Base64.NO_WRAP)
    }

    @Test
    fun rightPinUnlocksAndWrongPinsLockOut() {
        val gate = StaffGate()
        val stored = hash("2468")
        assertEquals(UnlockResult.Unlocked, gate.unlock("2468", stored))
        assertEquals(UnlockResult.NoPin, gate.unlock("2468", null))
        // MAX_ATTEMPTS wrong tries. With 5, for example, the results are Wrong(4), Wrong(3),
        // Wrong(2), Wrong(1), then LockedOut.
        val results = (1..StaffGate.MAX_ATTEMPTS).map { gate.unlock("1111", stored) }
        assertEquals((StaffGate.MAX_ATTEMPTS - 1 downTo 1).map { UnlockResult.Wrong(it) }, results.dropLast(1))
        assertTrue(results.last() is UnlockResult.LockedOut)
        // Locked out: even the right PIN is refused until the lockout ends.
        assertTrue(gate.unlock("2468", stored) is UnlockResult.LockedOut)
    }

    @Test
    fun malformedHashesNeverVerify() {
        val good = hash("2468")
        val parts = good.split("$")
        assertTrue(StaffPin.INSTANCE.verify("2468", good))
        // An empty PIN fails even against a well-formed hash.
        assertFalse(StaffPin.INSTANCE.verify("", good))
        // A fifth field makes the hash malformed.
        assertFalse(StaffPin.INSTANCE.verify("2468", "$good\$x"))
        // Zero iterations is refused.
        assertFalse(StaffPin.INSTANCE.verify("2468", good.replace("$1000$", "$0$")))
        // "!!" is not valid Base64 for the key.
        assertFalse(StaffPin.INSTANCE.verify("2468", "${parts[0]}\$${parts[1]}\$${parts[2]}\$!!"))
        // An unknown algorithm tag fails even with a valid salt and key.
        assertFalse(StaffPin.INSTANCE.verify("2468", "sha1\$1000\$${parts[2]}\$${parts[3]}"))
    }
}
