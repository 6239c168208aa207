/*
 * Four print job states; the DAO stores each as its exact name and matches PENDING, PRINTING and
 * FAILED literally in SQL.
 */
package com.quarolio.kiosk.data.local;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PrintJobStatus {
    PENDING,
    PRINTING,
    DONE,
    FAILED;

    public static EnumEntries getEntries() {
        return PrintJobStatus.$ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
