/*
 * Decodes badge JSON through one shared Json instance that skips unknown keys. parseBadgeData
 * flattens a top-level object into a map of string values. parseBadgeLayout decodes a whole
 * BadgeLayout. parseElement works on an already parsed element object: it infers a missing "type"
 * from the other keys, using the PHOTO_FIELDS set for photo fields, then decodes a BadgeElement
 * and turns any decode failure into null.
 */
package com.quarolio.kiosk.badges;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Badge model helpers and the JSON decoder they share.
 */
public final class BadgeModelsKt {
    /**
     * Badge size in pixels.
     */
    public static final int BADGE_WIDTH = 1063;
    public static final int BADGE_HEIGHT = 650;

    /**
     * Shared decoder configuration.
     */
    private static final Json json = JsonKt.Json(Json.Default, j -> configure(j));

    /**
     * Invoked once, when the shared Json is built; its settings apply to every decode in this
     * class.
     */
    private static Unit configure(JsonBuilder j) {
        // Extra keys in layout or element JSON are skipped rather than failing the decode.
        j.setIgnoreUnknownKeys(true);
        // With explicit nulls off, a nullable property may simply be absent from the input instead
        // of being written as null.
        j.setExplicitNulls(false);
        return Unit.INSTANCE;
    }

    /**
     * Field names whose elements render as photos.
     */
    private static final Set<String> PHOTO_FIELDS = ArraysKt.toSet(new String[]{"visitorPhoto", "tenantLogo", "badgeSecondary"});

    /**
     * Flat JSON object → Map. String values are kept; any other value maps to null.
     */
    public static Map<String, String> parseBadgeData(String data) {
        // Malformed JSON throws from the decoder here, before any object check.
        JsonElement root = json.decodeFromString(JsonElement.Companion.serializer(), data);
        JsonObject obj = root instanceof JsonObject ? (JsonObject) root : null;
        // A valid but non-object root, such as an array or a bare string, is rejected with
        // IllegalArgumentException.
        if (obj == null) {
            throw new IllegalArgumentException("Element " + root.getClass() + " is not a JsonObject");
        }

        // LinkedHashMap keeps the keys in document order.
        Map<String, String> result = new LinkedHashMap<>(MapsKt.mapCapacity(obj.size()));
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            String key = entry.getKey();
            // Only string primitives give a value: a number, boolean, JSON null, array or nested
            // object keeps its key but maps to null, so {"a":"x","b":5} becomes {a=x, b=null}.
            JsonPrimitive primitive = entry.getValue() instanceof JsonPrimitive ? (JsonPrimitive) entry.getValue() : null;
            String str;
            if (primitive != null) {
                if (!primitive.isString()) {
                    primitive = null;
                }
                if (primitive != null) {
                    str = primitive.getContent();
                } else {
                    str = null;
                }
            } else {
                str = null;
            }
            result.put(key, str);
        }
        return result;
    }

    /**
     * Decodes a whole badge layout document.
     */
    public static BadgeLayout parseBadgeLayout(String data) {
        // Unknown keys are ignored here too, per the shared configuration.
        return json.decodeFromString(BadgeLayout.Companion.serializer(), data);
    }

    /**
     * Decodes one element. When "type" is missing it is inferred from the other fields
     * (static text, photo field, barcode or rect geometry, else text). Returns null when
     * nothing can be inferred or the element fails to decode.
     */
    static BadgeElement parseElement(JsonObject obj) {
        Object typeObj = obj.get("type");
        String type = null;
        // A non-primitive "type", such as an object or array, is treated as absent, so inference
        // runs.
        if (!(typeObj instanceof JsonPrimitive)) {
            typeObj = null;
        }
        JsonPrimitive typeElement = (JsonPrimitive) typeObj;
        if (typeElement != null && (type = typeElement.getContent()) != null) {
            // explicit type wins
        } else {
            // Default when nothing more specific matches, such as a "field" key that is not a
            // photo field.
            type = "text";
            Object textObj = obj.get("text");
            if (!(textObj instanceof JsonPrimitive)) {
                textObj = null;
            }
            JsonPrimitive textElement = (JsonPrimitive) textObj;
            // A string "text" marks fixed label content and wins over "field"; a non-string "text"
            // is ignored.
            if (textElement != null && textElement.isString()) {
                type = "static";
            } else {
                Object fieldObj = obj.get("field");
                if (!(fieldObj instanceof JsonPrimitive)) {
                    fieldObj = null;
                }
                JsonPrimitive fieldElement = (JsonPrimitive) fieldObj;
                String fieldName = fieldElement != null ? fieldElement.getContent() : null;
                // A field named "visitorPhoto", "tenantLogo" or "badgeSecondary" makes a photo
                // element; a missing or non-primitive field gives a null name and no match.
                if (CollectionsKt.contains((Iterable) PHOTO_FIELDS, fieldName)) {
                    type = "photo";
                } else if (!obj.containsKey("field")) {
                    // No type, text or field: infer from geometry and format.
                    if (!obj.containsKey("width") || !obj.containsKey("height")) {
                        // Without both width and height there is no geometry, so the element is
                        // dropped by returning null.
                        return null;   // nothing to infer from
                    }
                    Object formatObj = obj.get("format");
                    if (!(formatObj instanceof JsonPrimitive)) {
                        formatObj = null;
                    }
                    JsonPrimitive formatElement = (JsonPrimitive) formatObj;
                    String format = formatElement != null ? formatElement.getContent() : null;
                    // A "format" of "qr" or "code128" makes a barcode; any other or missing format
                    // with width and height makes a rect.
                    type = CollectionsKt.contains((Iterable) ArraysKt.toSet(new String[]{"qr", "code128"}), format) ? "barcode" : "rect";
                }
            }
        }

        // The chosen type is written back into a copy of the object, replacing any original value,
        // so the BadgeElement serializer always finds its "type" key.
        JsonPrimitive typeField = JsonElementKt.JsonPrimitive(type);
        Map<String, JsonElement> fields;
        if (obj.isEmpty()) {
            fields = Collections.singletonMap("type", typeField);
        } else {
            fields = new LinkedHashMap<>(obj);
            fields.put("type", typeField);
        }
        JsonObject element = new JsonObject(fields);
        Object result;
        // Any Throwable from decoding, such as an unknown type or a missing required field, is
        // caught and wrapped, and the element comes back as null instead of failing the whole
        // layout.
        try {
            result = json.decodeFromJsonElement(BadgeElement.Companion.serializer(), element);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        return result instanceof Result.Failure ? null : (BadgeElement) result;
    }
}
