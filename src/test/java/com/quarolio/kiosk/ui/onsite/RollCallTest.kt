/*
 * Checks RollCall.from. Rows are sorted by visitor name. A row's host is the visitor's own
 * staffName, else the map entry for its staffId, else null. A warning appears when the server list
 * is older than STALE_MS, giving the age in minutes, or when no list was ever fetched.
 */
package com.quarolio.kiosk.ui.onsite

import com.quarolio.kiosk.data.repository.OnSiteVisitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RollCallTest {
    /**
     * Positional constructor: only name, staffId and staffName vary, and the other fields are
     * fixed.
     */
    private fun visitor(name: String, staffId: String?, staffName: String? = null) =
        OnSiteVisitor(name, true, name, null, null, null, null, 0L, staffId, staffName, true)

    @Test
    fun rowsSortedWithHostsResolvedAndStaleListWarned() {
        // 100 minutes in milliseconds, 6,000,000.
        val now = 100L * 60_000
        val call = RollCall.from(
            listOf(visitor("bob", "s1"), visitor("Alice", "s2", "Own host"), visitor("carl", null)),
            mapOf("s1" to "Ann", "s2" to "Map host"),
            "HQ",
            serverListAt = now - 16 * 60_000 - 30_000,
            generatedAt = now,
        )
        assertEquals(listOf("Alice", "bob", "carl"), call.rows.map { it.visitorName })
        // "Alice" has its own staffName, which wins over the map entry for s2. "carl" has no
        // staffId, so his host is null.
        assertEquals(listOf("Own host", "Ann", null), call.rows.map { it.host })
        // 16 min 30 s elapsed is reported as 16 minutes, so part-minutes are dropped.
        assertTrue(call.warning!!.contains("16 minutes ago"))
        // A list exactly STALE_MS old gives no warning.
        assertNull(call.copy(serverListAt = now - RollCall.STALE_MS).warning)
        assertTrue(call.copy(serverListAt = null).warning!!.startsWith("This kiosk hasn't fetched"))
    }
}
