/*
 * Serializable record pairing one question's id with the visitor's answer text.
 */
package com.quarolio.kiosk.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SignInAnswer(
    val questionId: String,
    val value: String,
)
