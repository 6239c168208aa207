/*
 * Pairs a depth count with an optional oldest-pending timestamp in one value.
 */
package com.quarolio.kiosk.data.repository

data class OutboxHealth(
    val depth: Int,
    val oldestPendingAt: Long?
)
