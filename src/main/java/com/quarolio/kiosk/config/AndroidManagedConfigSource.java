package com.quarolio.kiosk.config;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

/**
 * Reads the app's managed configuration through Android's {@link RestrictionsManager}. When the service is
 * missing or the read fails, no restrictions bundle is passed on.
 */
public final class AndroidManagedConfigSource implements ManagedConfigSource {
    public static final int $stable = 8;
    private final Context context;

    public AndroidManagedConfigSource(Context context) {
        this.context = context;
    }

    @Override
    public ManagedConfig read() {
        // Any failure while reading the restrictions counts as no managed config.
        Bundle result;
        try {
            // getSystemService can return null when the restrictions service is unavailable; that
            // case is handled like a failed read.
            RestrictionsManager restrictionsManager = context.getSystemService(RestrictionsManager.class);
            result = restrictionsManager != null ? restrictionsManager.getApplicationRestrictions() : null;
        } catch (Throwable e) {
            result = null;
        }
        // managedConfigFrom is called with a null bundle too, so read() does not throw for a
        // missing service or a failed read.
        return ManagedConfigKt.managedConfigFrom(result);
    }
}
