/*
 * Lists the three host choices that ConfirmationCopy.signInSubtitle maps to subtitle texts.
 */
package com.quarolio.kiosk.ui.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HostChoice {
   STAFF,
   DEPARTMENT,
   NONE;

   /**
    * Built once from values(), so it keeps declaration order: STAFF, DEPARTMENT, NONE.
    */
   private static final EnumEntries<HostChoice> entries = EnumEntriesKt.enumEntries(HostChoice.values());

   public static EnumEntries<HostChoice> getEntries() {
      return entries;
   }
}
