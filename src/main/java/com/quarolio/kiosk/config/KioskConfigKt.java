/*
 * Holds one shared kotlinx.serialization Json instance that skips unknown keys when decoding and
 * leaves default values out when encoding, and uses it to decode a KioskConfig from text. Other
 * config parsers reach the same instance through getConfigJson.
 */
package com.quarolio.kiosk.config;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

public final class KioskConfigKt {
    public static final String ASSET_REF = "asset:";
    /**
     * Built once, when the class loads; the builder callback runs during this call.
     */
    private static final Json configJson = JsonKt.Json(Json.Default, KioskConfigKt::configureConfigJson);

    // Entry point for the builder callback that configures configJson.
    public static Unit configureConfigJson(JsonBuilder builder) {
        return applyConfigJsonOptions(builder);
    }

    private static final Unit applyConfigJsonOptions(JsonBuilder builder) {
        builder.setIgnoreUnknownKeys(true);
        builder.setEncodeDefaults(false);
        return Unit.INSTANCE;
    }

    public static final Json getConfigJson() {
        return configJson;
    }

    /**
     * Malformed or mistyped input makes decodeFromString throw, while keys that KioskConfig lacks
     * are skipped.
     */
    public static final KioskConfig parseKioskConfig(String text) {
        return configJson.decodeFromString(KioskConfig.Companion.serializer(), text);
    }
}
