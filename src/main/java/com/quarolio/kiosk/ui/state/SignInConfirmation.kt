/*
 * Immutable data class pairing a client UUID and sign-out code with a title, a subtitle and an
 * optional printLine.
 */
package com.quarolio.kiosk.ui.state

data class SignInConfirmation(
    val clientUuid: String,
    val signOutCode: String,
    val title: String,
    val subtitle: String,
    val printLine: String?,
)
