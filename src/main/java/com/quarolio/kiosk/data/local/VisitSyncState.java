package com.quarolio.kiosk.data.local;

import unnamed.rt0;
import unnamed.xm;

/** Sync status of a visit recorded on this device. */
public enum VisitSyncState {
  /**
   * Every state other than SYNCED flags an on-site visitor as unsynced.
   */
  PENDING,
  SYNCED,
  REJECTED;

  private static final rt0 $ENTRIES = xm.v(values());

  public static rt0 getEntries() {
    return $ENTRIES;
  }
}
