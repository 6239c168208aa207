package com.quarolio.kiosk.config;

import unnamed.Json;
import unnamed.JsonBuilder;
import unnamed.JsonConfigurer;
import unnamed.JsonFactory;
import unnamed.SerializersModule;
import unnamed.Unit;

public final class KioskConfigKt {
    public static final String ASSET_REF = "asset:";
    private static final Json configJson = JsonFactory.create(new JsonConfigurer((byte) 13));

    // Entry point for the builder callback that configures configJson.
    public static Unit configureConfigJson(JsonBuilder builder) {
        return configJson$lambda$0(builder);
    }

    private static final Unit configJson$lambda$0(JsonBuilder Json) {
        // Keys the kiosk does not model are skipped instead of failing the whole decode.
        Json.ignoreUnknownKeys = true;
        // Properties still at their default values are left out when encoding.
        Json.encodeDefaults = false;
        return Unit.INSTANCE;
    }

    public static final Json getConfigJson() {
        return configJson;
    }

    /**
     * Decodes with the shared configJson, so the same unknown-key tolerance applies here.
     */
    public static final KioskConfig parseKioskConfig(String text) {
        Json json = configJson;
        SerializersModule serializersModule = json.serializersModule;
        return (KioskConfig) json.decode(text, KioskConfig.Companion.serializer());
    }
}
