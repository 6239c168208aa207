package com.quarolio.kiosk.sync

import kotlinx.serialization.Serializable

/**
 * Matches a JSON object holding a visits array; private, so only this file can use it.
 */
@Serializable
private data class ActiveBody(val visits: List<ActiveRow>)
