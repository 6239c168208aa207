/*
 * Serializable wrapper for a single version string, with no format checked here.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SyncVersionResponse(val version: String)
