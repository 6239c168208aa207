/*
 * Serializable print jobs payload where every field has a default, so decoding succeeds when any
 * key is absent.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PrintJobsResponse(
    val jobs: List<PrintJobRow> = emptyList(),
    val discoverRequested: Boolean = false,
    val showDebugConsole: Boolean = false,
    val testRequested: Boolean = false,
    val testAddress: String? = null,
)
