/*
 * Wraps a client UUID string so it can be serialized.
 */
package com.quarolio.kiosk.data.repository

import kotlinx.serialization.Serializable

/**
 * Its only difference from VisitIdRef is the property name.
 */
@Serializable
data class VisitRef(val clientUuid: String)
