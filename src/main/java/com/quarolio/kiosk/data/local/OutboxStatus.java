package com.quarolio.kiosk.data.local;

import unnamed.rt0;
import unnamed.xm;

/**
 * Constant names are persisted as text and matched as SQL literals, so renaming one breaks stored
 * rows.
 */
public enum OutboxStatus {
    PENDING,
    SENDING,
    DONE,
    FAILED;

    private static final rt0 entries = xm.v(values());

    public static rt0 getEntries() {
        return entries;
    }
}
