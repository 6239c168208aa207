package com.quarolio.kiosk.sync;

import java.io.IOException;

/** Thrown when the portal no longer accepts this kiosk's credentials. */
public final class CredentialsRejectedException extends IOException {
    public static final int $stable = 8;

    /**
     * Fixed message; as an IOException it is also caught by ordinary network-error handling.
     */
    public CredentialsRejectedException() {
        super("The portal no longer accepts this kiosk's credentials");
    }
}
