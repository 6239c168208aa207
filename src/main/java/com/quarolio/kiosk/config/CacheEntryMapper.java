/*
 * Wraps ConfigCacheStore.Companion.hexByte as a one-argument function: the argument is cast to
 * Byte, and a non-Byte argument throws ClassCastException.
 */
package com.quarolio.kiosk.config;

import kotlin.jvm.functions.Function1;

public final class CacheEntryMapper implements Function1 {
    @Override
    public final Object invoke(Object value) {
        return ConfigCacheStore.Companion.hexByte((Byte) value);
    }
}
