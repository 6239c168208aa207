/*
 * Builds five reusable content lambdas for the sign-in screen once, in the static initializer, and
 * hands out those same objects through the getters. Running one of them reaches a public invoke*
 * bridge, which forwards its arguments unchanged to a private content method. Each content method
 * derives paramsChanged from the $changed bitmask and passes it, together with the lowest bit, to
 * composer.O. It then either makes its fixed calls, with strings such as "Continue" or "Retake
 * photo", or calls composer.R instead.
 */
package com.quarolio.kiosk.ui.signin;

import androidx.compose.foundation.layout.b;

import unnamed.a70;
import unnamed.ax2;
import unnamed.c23;
import unnamed.f22;
import unnamed.f83;
import unnamed.g51;
import unnamed.hs1;
import unnamed.k71;
import unnamed.ContentLambdas;
import unnamed.ScopedContentLambdas;
import unnamed.l71;
import unnamed.n81;
import unnamed.r40;
import unnamed.tz;
import unnamed.up3;
import unnamed.uz;
import unnamed.vf1;
import unnamed.x70;
import unnamed.zi3;

public final class ComposableSingletons$SignInScreenKt {
   public static final ComposableSingletons$SignInScreenKt INSTANCE = new ComposableSingletons$SignInScreenKt();
   /**
    * This field and the four below are written only in the static block, so each getter returns
    * the same object on every call.
    */
   private static k71 backButtonLambda;
   private static l71 continueButtonLambda;
   private static l71 noStaffFoundLambda;
   private static l71 grantCameraPermissionLambda;
   private static l71 retakePhotoLambda;

   private ComposableSingletons$SignInScreenKt() {
   }

   public final l71 getGrantCameraPermissionLambda() {
      return grantCameraPermissionLambda;
   }

   public final l71 getNoStaffFoundLambda() {
      return noStaffFoundLambda;
   }

   public final k71 getBackButtonLambda() {
      return backButtonLambda;
   }

   public final l71 getContinueButtonLambda() {
      return continueButtonLambda;
   }

   public final l71 getRetakePhotoLambda() {
      return retakePhotoLambda;
   }

   static {
      // Each shared lambda object dispatches by its id to one of the invoke* methods below.
      backButtonLambda = new a70(-1910643362, false, new ContentLambdas((byte) 11));
      // Unlike backButtonLambda, these four are l71 values built on ScopedContentLambdas with the
      // bytes 11 to 14. Their bridges each take a receiver before the composer.
      continueButtonLambda = new a70(-2121944812, false, new ScopedContentLambdas((byte) 11));
      noStaffFoundLambda = new a70(-1896554158, false, new ScopedContentLambdas((byte) 12));
      grantCameraPermissionLambda = new a70(-1631850644, false, new ScopedContentLambdas((byte) 13));
      retakePhotoLambda = new a70(1639234551, false, new ScopedContentLambdas((byte) 14));
   }

   /**
    * The invoke* bridges are public so that code outside this class can reach the private content
    * methods. Each bridge only forwards and returns the content method's result, which is up3.a on
    * every path.
    */
   public static up3 invokeRetakePhoto(ax2 $this$SecondaryButton, x70 $composer, int $changed) {
      return retakePhotoContent($this$SecondaryButton, $composer, $changed);
   }

   public static up3 invokeContinueButton(ax2 $this$PrimaryButton, x70 $composer, int $changed) {
      return continueButtonContent($this$PrimaryButton, $composer, $changed);
   }

   public static up3 invokeNoStaffFound(hs1 $this$GhostButton, x70 $composer, int $changed) {
      return noStaffFoundContent($this$GhostButton, $composer, $changed);
   }

   public static up3 invokeGrantCameraPermission(ax2 $this$PrimaryButton, x70 $composer, int $changed) {
      return grantCameraPermissionContent($this$PrimaryButton, $composer, $changed);
   }

   public static up3 invokeBackButton(x70 $composer, int $changed) {
      return backButtonContent($composer, $changed);
   }

   /**
    * Only the two low bits of $changed count. paramsChanged is false only when they read exactly
    * 2, so $changed 2 or 6 gives false, while 0, 1 or 3 gives true.
    */
   private static final up3 backButtonContent(x70 $composer, int $changed) {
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

   private static final up3 continueButtonContent(ax2 $this$PrimaryButton, x70 $composer, int $changed) {
      // getClass() on a null receiver throws NullPointerException, so a null receiver fails before
      // the composer is touched.
      $this$PrimaryButton.getClass();
      // This masks bits 0 and 4: paramsChanged is false only when bit 4 is set and bit 0 is clear.
      // So $changed 16 gives false, while 0 or 17 gives true.
      boolean paramsChanged = ($changed & 0x11) != 16;
      int flags = $changed & 1;
      n81 composer = (n81) $composer;
      if (composer.O(flags, paramsChanged)) {
         // The three calls are issued in this order: the "Continue" text with f83.c(18) and g51.k,
         // then c23.a with b.j(f22.g, 8.0F), then vf1.a with uz.u() and a null second argument.
         zi3.b("Continue", null, 0L, f83.c(18), g51.k, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597446, 0, 262062);
         c23.a(composer, b.j(f22.g, 8.0F));
         vf1.a(uz.u(), null, null, 0L, composer, 48, 12);
      } else {
         composer.R();
      }

      return up3.a;
   }

   private static final up3 noStaffFoundContent(hs1 $this$GhostButton, x70 $composer, int $changed) {
      // This uses the same null check and bitmask rule as continueButtonContent, but makes a
      // single zi3.b call with r40.c in its third argument.
      $this$GhostButton.getClass();
      boolean paramsChanged = ($changed & 0x11) != 16;
      int flags = $changed & 1;
      n81 composer = (n81) $composer;
      if (composer.O(flags, paramsChanged)) {
         zi3.b("No staff found for the selected department.", null, r40.c, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 390, 0, 262138);
      } else {
         composer.R();
      }

      return up3.a;
   }

   /**
    * This has the same shape as retakePhotoContent below; only the string passed to zi3.b differs.
    */
   private static final up3 grantCameraPermissionContent(ax2 $this$PrimaryButton, x70 $composer, int $changed) {
      $this$PrimaryButton.getClass();
      boolean paramsChanged = ($changed & 0x11) != 16;
      int flags = $changed & 1;
      n81 composer = (n81) $composer;
      if (composer.O(flags, paramsChanged)) {
         zi3.b("Grant camera permission", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
      } else {
         composer.R();
      }

      return up3.a;
   }

   private static final up3 retakePhotoContent(ax2 $this$SecondaryButton, x70 $composer, int $changed) {
      $this$SecondaryButton.getClass();
      boolean paramsChanged = ($changed & 0x11) != 16;
      int flags = $changed & 1;
      n81 composer = (n81) $composer;
      if (composer.O(flags, paramsChanged)) {
         zi3.b("Retake photo", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
      } else {
         composer.R();
      }

      return up3.a;
   }
}
