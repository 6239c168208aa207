/*
 * Holds a serializable badge design with size, colours, raw JSON elements and optional style
 * settings, and reads an image URL and typed elements from them.
 */
package com.quarolio.kiosk.badges

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class BadgeLayout(
    val width: Int = BadgeModelsKt.BADGE_WIDTH,
    val height: Int = BadgeModelsKt.BADGE_HEIGHT,
    val backgroundColor: String = "#ffffff",
    val accentColor: String = "#2563eb",
    val elements: List<JsonObject> = emptyList(),
    val styleConfig: JsonObject? = null,
) {
    /**
     * Null unless secondaryImageUrl is a non-blank JSON string.
     */
    val secondaryImage: String?
        get() = (styleConfig?.get("secondaryImageUrl") as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?.takeIf { it.isNotBlank() }

    /**
     * Elements that parseElement maps to null are dropped.
     */
    fun parsedElements(): List<BadgeElement> = elements.mapNotNull { BadgeModelsKt.parseElement(it) }
}
