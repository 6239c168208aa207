package com.quarolio.kiosk.data.local;

import unnamed.EnumEntries;
import unnamed.EnumEntriesSupport;

/**
 * Stored by name, so a rename breaks existing rows and reordering does not.
 */
public enum PrintJobSource {
    SIGN_IN,
    REPRINT;

    public static EnumEntries getEntries() {
        return PrintJobSource.$ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesSupport.entriesOf(values());
}
