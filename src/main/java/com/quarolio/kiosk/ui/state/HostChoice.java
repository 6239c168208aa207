package com.quarolio.kiosk.ui.state;

import unnamed.rt0;
import unnamed.xm;

public enum HostChoice {
   STAFF,
   DEPARTMENT,
   NONE;

   /**
    * Built once from values(), because values() returns a new array on every call.
    */
   private static final rt0 entries = xm.v(HostChoice.values());

   public static rt0 getEntries() {
      return entries;
   }
}
