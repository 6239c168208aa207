/*
 * Holds the sign-out screen's one reusable lambda, created once in the static initializer. Running
 * it reaches invokeBackButton, which forwards to backButtonContent, where "Back" is passed to
 * vf1.a.
 */
package com.quarolio.kiosk.ui.signout;

import unnamed.a70;
import unnamed.k71;
import unnamed.ContentLambdas;
import unnamed.n81;
import unnamed.tz;
import unnamed.up3;
import unnamed.vf1;
import unnamed.x70;

public final class ComposableSingletons$SignOutScreenKt {
   public static final ComposableSingletons$SignOutScreenKt INSTANCE = new ComposableSingletons$SignOutScreenKt();
   private static k71 backButtonLambda;

   private ComposableSingletons$SignOutScreenKt() {
   }

   public final k71 getBackButtonLambda() {
      return backButtonLambda;
   }

   static {
      // The shared lambda object dispatches by its id to invokeBackButton.
      backButtonLambda = new a70(-1134154687, false, new ContentLambdas((byte) 12));
   }

   public static up3 invokeBackButton(x70 $composer, int $changed) {
      return backButtonContent($composer, $changed);
   }

   /**
    * The body matches backButtonContent in the sign-in singletons.
    */
   private static final up3 backButtonContent(x70 $composer, int $changed) {
      // Only the two low bits count: $changed 2 or 6 makes paramsChanged false, while 0, 1 or 3
      // makes it true. flags is the lowest bit on its own.
      boolean paramsChanged = ($changed & 3) != 2;
      int flags = $changed & 1;
      n81 composer = (n81) $composer;
      // Skip when nothing changed and the composer allows skipping.
      if (composer.O(flags, paramsChanged)) {
         vf1.a(tz.U(), "Back", null, 0L, composer, 48, 12);
      } else {
         composer.R();
      }

      return up3.a;
   }
}
