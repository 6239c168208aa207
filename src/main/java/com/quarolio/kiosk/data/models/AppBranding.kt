/*
 * Holds the branding and logout settings a kiosk uses to style its screens and choose which logout
 * methods are allowed.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

/**
 * When decoded with kotlinx.serialization, id, name, primaryColor and theme must be present; any
 * other missing key takes its default, and the nullable logout flags stay null, so "not set" is
 * kept apart from false.
 */
@Serializable
data class AppBranding(
    val id: String,
    val name: String,
    val primaryColor: String,
    val secondaryColor: String? = null,
    val theme: String,
    val logoUrl: String? = null,
    val backgroundImageUrl: String? = null,
    val isLocked: Boolean = false,
    val anonymousLogout: Boolean? = null,
    val logoutByBadgeScan: Boolean? = null,
    val logoutByCode: Boolean? = null,
    val logoutByName: Boolean? = null,
    val logoutByEmail: Boolean? = null,
    val logoutByPhone: Boolean? = null,
    val logoutByCompany: Boolean? = null
)
