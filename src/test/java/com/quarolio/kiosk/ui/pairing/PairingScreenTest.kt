/*
 * Renders PairingScreen in a landscape 1280×800 dp activity and presses its keys by label through
 * ComposeDriver. It checks that Pair is enabled only at exactly six digits and that the submit
 * callback receives the typed code.
 */
package com.quarolio.kiosk.ui.pairing

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.quarolio.kiosk.ui.ComposeDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp-land")
class PairingScreenTest {
    @Test
    fun showsPairAndPairsOnlyWithSixDigits() {
        val submitted = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Each code given to the submit callback is appended to submitted, so the final assertion
        // also shows that Pair fired once.
        activity.setContent { PairingScreen(false, null, { submitted += it }) }
        val ui = ComposeDriver(activity).also { it.settle() }
        // The number pad leaves room for the Pair button below it.
        assertTrue(ui.bounds("Pair").height > 0)
        "12345".forEach { ui.click(it.toString()) }
        assertFalse(ui.enabled("Pair"))
        ui.click("6")
        assertTrue(ui.enabled("Pair"))
        // C clears the code rather than typing a letter.
        ui.click("C")
        assertFalse(ui.enabled("Pair"))
        "9876543".forEach { ui.click(it.toString()) }
        ui.click("Pair")
        assertEquals(listOf("987654"), submitted)
    }
}
