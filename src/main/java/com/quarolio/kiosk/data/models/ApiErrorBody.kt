package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/** Optional JSON error body `{ "error": "..." }` */
@Serializable
internal data class ApiErrorBody(val error: String? = null)
