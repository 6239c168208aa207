package com.quarolio.kiosk.config;

/**
 * Source of the MDM-delivered managed configuration; see {@link AndroidManagedConfigSource}.
 */
public interface ManagedConfigSource {
    /**
     * AndroidManagedConfigSource returns a config even when the underlying read fails.
     */
    ManagedConfig read();
}
