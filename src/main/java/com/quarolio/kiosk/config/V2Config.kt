/*
 * Groups an app with its logout settings, questions, departments, staff and an optional print rule
 * into one serializable config.
 */
package com.quarolio.kiosk.config

import com.quarolio.kiosk.data.models.Question
import kotlinx.serialization.Serializable

/**
 * Only app is required; absent lists become empty, logout a default V2Logout and printRule null.
 */
@Serializable
internal data class V2Config(
  val app: V2App,
  val logout: V2Logout = V2Logout(),
  val questions: List<Question> = emptyList(),
  val departments: List<V2Named> = emptyList(),
  val staff: List<V2Staff> = emptyList(),
  val printRule: V2PrintRule? = null,
)
