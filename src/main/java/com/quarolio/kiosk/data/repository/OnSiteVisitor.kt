/*
 * Holds one visitor as an immutable record: identity and contact fields, an optional staff link,
 * the sign-in time and two boolean flags.
 */
package com.quarolio.kiosk.data.repository

data class OnSiteVisitor(
    val key: String,
    val local: Boolean,
    val visitorName: String,
    val visitorCompany: String?,
    val visitorEmail: String?,
    val visitorPhone: String?,
    val signOutCode: String?,
    val signedInAt: Long,
    val staffId: String?,
    val staffName: String?,
    val unsynced: Boolean
)
