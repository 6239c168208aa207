/*
 * Two origins of a print job, which the DAO stores as the text SIGN_IN or REPRINT.
 */
package com.quarolio.kiosk.data.local;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PrintJobSource {
    SIGN_IN,
    REPRINT;

    public static EnumEntries getEntries() {
        return PrintJobSource.$ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
