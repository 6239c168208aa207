/*
 * Lists the four outbox states, stored as their exact names; entries exposes them as an
 * EnumEntries list.
 */
package com.quarolio.kiosk.data.local;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OutboxStatus {
    PENDING,
    SENDING,
    DONE,
    FAILED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
