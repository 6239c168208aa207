/*
 * Suspending Room data-access contract for the cached config and for asset records keyed by
 * sha256. It covers reading each, upserting each, and deleting an asset by its hash.
 */
package com.quarolio.kiosk.data.local;

import java.util.List;

import unnamed.Continuation;
import unnamed.Unit;

public interface ConfigCacheDao {
    Object current(Continuation<? super ConfigCache> continuation);

    Object assets(Continuation<? super List<CachedAsset>> continuation);

    Object save(ConfigCache configCache, Continuation<? super Unit> continuation);

    Object saveAsset(CachedAsset cachedAsset, Continuation<? super Unit> continuation);

    Object deleteAsset(String sha256, Continuation<? super Unit> continuation);
}
