/*
 * Holds an app's identity, colors, theme, images and lock flag for decoding with
 * kotlinx.serialization.
 */
package com.quarolio.kiosk.config

import kotlinx.serialization.Serializable

/**
 * Only id and name are required; absent fields take their defaults: null, "light" or false.
 */
@Serializable
internal data class V2App(
  val id: String,
  val name: String,
  val primaryColor: String? = null,
  val secondaryColor: String? = null,
  val theme: String = "light",
  val logoUrl: String? = null,
  val backgroundImageUrl: String? = null,
  val isLocked: Boolean = false,
)
