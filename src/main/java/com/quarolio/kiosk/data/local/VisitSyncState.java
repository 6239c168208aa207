package com.quarolio.kiosk.data.local;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Sync status of a visit recorded on this device. */
public enum VisitSyncState {
  /**
   * Every state other than SYNCED flags an on-site visitor as unsynced.
   */
  PENDING,
  SYNCED,
  REJECTED;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
