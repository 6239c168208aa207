/*
 * Holds one serializable badge element: a required type plus optional geometry, text, styling and
 * inline items.
 */
package com.quarolio.kiosk.badges

import kotlinx.serialization.Serializable

/**
 * Only type lacks a default, so decoding input without it fails; every other missing property
 * takes its default.
 */
@Serializable
data class BadgeElement(
    val type: String,
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val field: String? = null,
    val text: String? = null,
    val prefix: String? = null,
    val fontSize: Float = 16f,
    val fontWeight: String? = null,
    val color: String? = null,
    val align: String? = null,
    val maxWidth: Float? = null,
    val shape: String? = null,
    val fill: String? = null,
    val radius: Float? = null,
    val format: String? = null,
    val showText: Boolean? = null,
    val gap: Float? = null,
    val items: List<BadgeInlineItem> = emptyList(),
)
