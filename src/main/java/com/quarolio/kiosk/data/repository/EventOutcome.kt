/*
 * Sealed outcome per event: every variant exposes eventId, while only Rejected carries a non-null
 * code.
 */
package com.quarolio.kiosk.data.repository

sealed interface EventOutcome {
    val eventId: String
    data class Accepted(override val eventId: String, val visitId: String?) : EventOutcome
    data class Duplicate(override val eventId: String, val visitId: String?) : EventOutcome
    data class Rejected(override val eventId: String, val code: String) : EventOutcome
}
