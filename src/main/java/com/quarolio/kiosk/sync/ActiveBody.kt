package com.quarolio.kiosk.sync

import kotlinx.serialization.Serializable

/**
 * Matches a JSON object holding a visits array; read by parseActiveVisits.
 */
@Serializable
internal data class ActiveBody(val visits: List<ActiveRow>)
