package com.quarolio.kiosk.config;

import unnamed.Continuation;

/** Calls to the config server. */
public interface ConfigApi {
    /** Fetches the kiosk config. */
    Object fetchConfig(String ifChangedSince, Continuation<? super ConfigFetch> continuation);

    /** Fetches one asset by its {@code sha256}; this call only returns the raw bytes. */
    Object fetchAsset(String sha256, Continuation<? super byte[]> continuation);
}
