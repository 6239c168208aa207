/*
 * Builds a snapshot of who is on site from the visitor list and a staff-name map, and uses its two
 * timestamps to warn how far the list can be trusted. from copies each visitor into a row, fills
 * in the host and sorts the rows, while warning is recomputed on every read rather than stored.
 */
package com.quarolio.kiosk.ui.onsite

import com.quarolio.kiosk.data.repository.OnSiteVisitor

/**
 * The roll call document. Whenever the list isn't the server's own, the document says so, with
 * how stale the server's list was.
 */
data class RollCall(
    val siteName: String,
    /** When this document was generated. */
    val generatedAt: Long,
    /** When the server's list was last fetched, or null when this kiosk has never fetched one. */
    val serverListAt: Long?,
    /** Sorted by visitor name, ignoring case; hosts missing a name are resolved from the staff map. */
    val rows: List<RollCallRow>,
) {
    /** The printed warning line, or null when the server's list is fresh. */
    val warning: String?
        get() = when (val serverAt = serverListAt) {
            null -> "This kiosk hasn't fetched the server's list yet: only visitors who " +
                "signed in here are shown."
            else -> {
                // Both times are epoch milliseconds. For example, a list fetched 3,600,000 ms
                // before generation is 60 minutes stale, and whole minutes are truncated, so 16.5
                // minutes prints as 16. A gap of 15 minutes or less, including a negative one,
                // gives no warning.
                val staleMs = generatedAt - serverAt
                if (staleMs > STALE_MS) {
                    "The server's list was last updated ${String.format("%,d", staleMs / 60_000)} " +
                        "minutes ago: visitors who signed in elsewhere since then are missing."
                } else {
                    null
                }
            }
        }

    companion object {
        /** A server list older than this is called out on the page. */
        const val STALE_MS: Long = 15L * 60L * 1000L

        fun from(
            onSite: List<OnSiteVisitor>,
            staff: Map<String, String>,
            siteName: String,
            serverListAt: Long?,
            generatedAt: Long,
        ): RollCall = RollCall(
            siteName = siteName,
            generatedAt = generatedAt,
            serverListAt = serverListAt,
            rows = onSite
                .map {
                    // The host is the visitor's own staffName, else the staff map's entry for
                    // staffId, else null when neither is found.
                    RollCallRow(
                        visitorName = it.visitorName,
                        visitorCompany = it.visitorCompany,
                        host = it.staffName ?: it.staffId?.let(staff::get),
                        signedInAt = it.signedInAt,
                        notOnServer = it.unsynced,
                    )
                }
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, RollCallRow::visitorName)),
        )
    }
}
