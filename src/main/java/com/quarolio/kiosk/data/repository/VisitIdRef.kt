/*
 * Wraps a single visit id so it can be serialized.
 */
package com.quarolio.kiosk.data.repository

import kotlinx.serialization.Serializable

/**
 * It has one non-null string property.
 */
@Serializable
data class VisitIdRef(val visitId: String)
