package com.quarolio.kiosk.badges;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.KSerializer;

import unnamed.ArrayExtensions;
import unnamed.ElementInfo;
import unnamed.IterableUtils;
import unnamed.JsonCodec;
import unnamed.JsonCodecSettings;
import unnamed.JsonCodecs;
import unnamed.JsonElementCodec;
import unnamed.JsonElements;
import unnamed.JsonNode;
import unnamed.JsonObjectNode;
import unnamed.JsonPrimitiveNode;
import unnamed.MapSizing;
import unnamed.ResultFailure;
import unnamed.SerializerModule;
import unnamed.UnitValue;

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
    private static final JsonCodec json = JsonCodecs.create(j -> configure(j));

    /**
     * Unknown keys are ignored, so documents may carry extra fields. With explicitNulls off,
     * absent nullable properties decode as null instead of failing.
     */
    private static UnitValue configure(JsonCodecSettings j) {
        j.ignoreUnknownKeys = true;
        j.explicitNulls = false;
        return UnitValue.INSTANCE;
    }

    /**
     * Field names whose elements render as photos.
     */
    private static final Set<String> PHOTO_FIELDS = ArrayExtensions.toSet(new String[]{"visitorPhoto", "tenantLogo", "badgeSecondary"});

    /**
     * Flat JSON object → Map. String values are kept; any other value maps to null.
     */
    public static Map<String, String> parseBadgeData(String data) {
        JsonCodec codec = json;
        // The input is first decoded as a generic tree. A root that is not an object (array,
        // string) is rejected below.
        JsonNode root = (JsonNode) codec.decode(data, JsonElementCodec.INSTANCE);
        ElementInfo jsonObjectType = JsonElements.ELEMENT_INFO;
        JsonObjectNode obj = root instanceof JsonObjectNode ? (JsonObjectNode) root : null;
        if (obj == null) {
            JsonElements.typeError(root, "JsonObject");
            throw null;
        }

        // LinkedHashMap keeps the document's key order.
        Map<String, String> result = new LinkedHashMap<>(MapSizing.capacity(obj.content.size()));
        for (Map.Entry<String, JsonNode> entry : ((Map<String, JsonNode>) obj.content).entrySet()) {
            String key = entry.getKey();
            JsonPrimitiveNode primitive = entry.getValue() instanceof JsonPrimitiveNode ? (JsonPrimitiveNode) entry.getValue() : null;
            String str;
            if (primitive != null) {
                // Numbers, booleans, JSON null and nested objects or arrays are stored as null
                // under their key. So containsKey is true while get returns null.
                if (!primitive.isString()) {
                    primitive = null;
                }
                if (primitive != null) {
                    str = primitive.content();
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
        JsonCodec codec = json;
        SerializerModule module = codec.module;
        // Decode errors propagate to the caller. Unlike parseElement, nothing is caught here.
        return (BadgeLayout) codec.decode(data, (KSerializer) BadgeLayout.Companion.serializer());
    }

    /**
     * Decodes one element. When "type" is missing it is inferred from the other fields
     * (static text, photo field, barcode or rect geometry, else text). Returns null when
     * nothing can be inferred or the element fails to decode.
     */
    static BadgeElement parseElement(JsonObjectNode obj) {
        Object typeObj = obj.get("type");
        String type = null;
        if (!(typeObj instanceof JsonPrimitiveNode)) {
            typeObj = null;
        }
        JsonPrimitiveNode typeElement = (JsonPrimitiveNode) typeObj;
        // Any primitive "type" is used as-is, even a non-string one. It is not checked against
        // known types here.
        if (typeElement != null && (type = typeElement.content()) != null) {
            // explicit type wins
        } else {
            // "text" stays the result when "field" is present but is not a photo field, e.g.
            // {"field":"name"}.
            type = "text";
            Object textObj = obj.get("text");
            if (!(textObj instanceof JsonPrimitiveNode)) {
                textObj = null;
            }
            JsonPrimitiveNode textElement = (JsonPrimitiveNode) textObj;
            // This is checked before "field", so a string "text" makes the element static even
            // when "field" names a photo field.
            if (textElement != null && textElement.isString()) {
                type = "static";
            } else {
                Object fieldObj = obj.get("field");
                if (!(fieldObj instanceof JsonPrimitiveNode)) {
                    fieldObj = null;
                }
                JsonPrimitiveNode fieldElement = (JsonPrimitiveNode) fieldObj;
                String fieldName = fieldElement != null ? fieldElement.content() : null;
                // An absent or non-primitive "field" gives null, which is never in PHOTO_FIELDS.
                if (IterableUtils.contains((Iterable) PHOTO_FIELDS, fieldName)) {
                    type = "photo";
                } else if (!obj.containsKey("field")) {
                    // No type, text or field: infer from geometry and format.
                    if (!obj.containsKey("width") || !obj.containsKey("height")) {
                        return null;   // nothing to infer from
                    }
                    Object formatObj = obj.get("format");
                    if (!(formatObj instanceof JsonPrimitiveNode)) {
                        formatObj = null;
                    }
                    JsonPrimitiveNode formatElement = (JsonPrimitiveNode) formatObj;
                    String format = formatElement != null ? formatElement.content() : null;
                    // "qr" or "code128" means barcode. Any other format, or none, with width and
                    // height means rect.
                    type = IterableUtils.contains((Iterable) ArrayExtensions.toSet(new String[]{"qr", "code128"}), format) ? "barcode" : "rect";
                }
            }
        }

        JsonPrimitiveNode typeField = JsonElements.primitive(type);
        Map<String, JsonNode> fields;
        if (obj.isEmpty()) {
            fields = Collections.singletonMap("type", typeField);
        } else {
            // Works on a copy so the caller's object is untouched. An existing "type" key keeps
            // its position and gets the resolved value.
            fields = new LinkedHashMap<>(obj);
            fields.put("type", typeField);
        }
        JsonObjectNode element = new JsonObjectNode(fields);
        Object result;
        // Any Throwable from decoding is caught and turned into a null element, so one bad element
        // does not fail its caller.
        try {
            JsonCodec codec = json;
            SerializerModule module = codec.module;
            result = (BadgeElement) codec.decodeElement((KSerializer) BadgeElement.Companion.serializer(), element);
        } catch (Throwable e) {
            result = new ResultFailure(e);
        }
        boolean failed = result instanceof ResultFailure;
        Object obj2 = result;
        if (failed) {
            obj2 = null;
        }
        return (BadgeElement) obj2;
    }
}
