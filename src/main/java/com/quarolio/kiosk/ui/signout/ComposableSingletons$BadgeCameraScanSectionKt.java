/*
 * Keeps one reusable content lambda, built once in the static initializer and returned by the
 * getter on every call. Running it reaches invokeGrantCameraPermission, which forwards to a
 * private method. That method either makes the "Grant camera permission" zi3.b call or calls
 * composer.R, depending on what composer.O returns.
 */
package com.quarolio.kiosk.ui.signout;

import unnamed.a70;
import unnamed.ax2;
import unnamed.ScopedContentLambdas;
import unnamed.l71;
import unnamed.n81;
import unnamed.up3;
import unnamed.x70;
import unnamed.zi3;

public final class ComposableSingletons$BadgeCameraScanSectionKt {
   public static final ComposableSingletons$BadgeCameraScanSectionKt INSTANCE = new ComposableSingletons$BadgeCameraScanSectionKt();
   private static l71 grantCameraPermissionLambda;

   private ComposableSingletons$BadgeCameraScanSectionKt() {
   }

   public final l71 getGrantCameraPermissionLambda() {
      return grantCameraPermissionLambda;
   }

   static {
      // The shared lambda object dispatches by its id to invokeGrantCameraPermission.
      grantCameraPermissionLambda = new a70(1388464129, false, new ScopedContentLambdas((byte) 2));
   }

   public static up3 invokeGrantCameraPermission(ax2 $this$SecondaryButton, x70 $composer, int $changed) {
      return grantCameraPermissionContent($this$SecondaryButton, $composer, $changed);
   }

   private static final up3 grantCameraPermissionContent(ax2 $this$SecondaryButton, x70 $composer, int $changed) {
      // A null receiver makes getClass() throw NullPointerException before any composer call.
      $this$SecondaryButton.getClass();
      // This is false only when $changed masked with 0x11 is exactly 16, as for 16 or 48; 0, 1 and
      // 17 all give true.
      boolean paramsChanged = ($changed & 0x11) != 16;
      int flags = $changed & 1;
      n81 composer = (n81) $composer;
      // Skip when nothing changed and the composer allows skipping.
      if (composer.O(flags, paramsChanged)) {
         zi3.b("Grant camera permission", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
      } else {
         composer.R();
      }

      return up3.a;
   }
}
