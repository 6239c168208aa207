package com.quarolio.kiosk.data.local

/**
 * Records when the on-site table was last refreshed as a whole.
 *
 * Single row like [ConfigCache].
 */
data class OnSiteSnapshot(
    val id: Int = 1,
    /** Time of the last successful whole-table refresh. */
    val fetchedAt: Long
)
