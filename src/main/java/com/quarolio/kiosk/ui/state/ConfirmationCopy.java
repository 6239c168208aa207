/*
 * Chooses fixed confirmation texts. printLine picks a badge-printing line from three flags, and
 * signInSubtitle builds a subtitle from the host choice and the online flag.
 */
package com.quarolio.kiosk.ui.state;

import kotlin.NoWhenBranchMatchedException;

public final class ConfirmationCopy {
   public static final int $stable = 0;
   public static final ConfirmationCopy INSTANCE = new ConfirmationCopy();
   public static final String SIGNED_IN = "You're signed in!";

   private ConfirmationCopy() {
   }

   /**
    * The checks run in order, so printing wins over the other two flags. When not printing and the
    * printer is not ready, the result is null whatever online is. For example, (false, true,
    * false) gives the offline message.
    */
   public final String printLine(boolean printing, boolean printerReady, boolean online) {
      if (printing) {
         return "Your visitor badge is printing.";
      } else if (!printerReady) {
         return null;
      } else if (online) {
         return "Your visitor badge will print shortly.";
      } else {
         return "Badges can't print while the kiosk is offline — please see reception.";
      }
   }

   /**
    * A null host makes the switch throw NullPointerException.
    */
   public final String signInSubtitle(HostChoice host, boolean online) {
      String recipient;
      switch (host) {
         case STAFF:
            recipient = "your host";
            break;
         case DEPARTMENT:
            recipient = "the team you're visiting";
            break;
         // NONE returns at once, so the online flag is ignored for it.
         case NONE:
            return "Please take a seat.";
         default:
            throw new NoWhenBranchMatchedException();
      }

      if (online) {
         return "Please take a seat — " + recipient + " will be notified.";
      } else {
         return "Please take a seat — " + recipient + " will be notified as soon as the kiosk is back online.";
      }
   }
}
