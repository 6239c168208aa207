/*
 * Pins the exact confirmation text. In printLine, a true first argument reports printing even with
 * the third false; with the first false, a false second gives null, and otherwise the third picks
 * between printing shortly and the offline notice. signInSubtitle names who is notified for each
 * host choice and defers the notice while offline.
 */
package com.quarolio.kiosk.ui.state

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConfirmationCopyTest {
    private val copy = ConfirmationCopy.INSTANCE

    @Test
    fun printLineAndSubtitleFollowPrinterHostAndConnectivity() {
        assertEquals("Your visitor badge is printing.", copy.printLine(true, false, false))
        assertNull(copy.printLine(false, false, true))
        assertEquals("Your visitor badge will print shortly.", copy.printLine(false, true, true))
        assertEquals("Badges can't print while the kiosk is offline — please see reception.", copy.printLine(false, true, false))
        assertEquals("Please take a seat — your host will be notified.", copy.signInSubtitle(HostChoice.STAFF, true))
        assertEquals(
            "Please take a seat — the team you're visiting will be notified as soon as the kiosk is back online.",
            copy.signInSubtitle(HostChoice.DEPARTMENT, false)
        )
        assertEquals("Please take a seat.", copy.signInSubtitle(HostChoice.NONE, false))
    }
}
