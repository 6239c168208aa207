/*
 * Models the kiosk's screens as ten nested final singleton classes, each reached through its
 * INSTANCE field. Each nested class passes a null marker to the public constructor, which only
 * delegates to the private no-argument one. Equality is by class: equals is true for the same
 * object or any instance of the same nested class. hashCode returns a fixed per-class constant,
 * and toString returns the bare class name.
 */
package com.quarolio.kiosk.ui.state;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class KioskScreen {
   public static final int $stable = 8;

   private KioskScreen() {
   }

   /**
    * This constructor is public, but it only forwards to the private one; every nested class calls
    * it with null.
    */
   public KioskScreen(DefaultConstructorMarker $constructor_marker) {
      this();
   }

   /**
    * Boot.INSTANCE.equals(Welcome.INSTANCE) is false because Welcome is not an instance of Boot,
    * while Boot.INSTANCE.equals(Boot.INSTANCE) returns true at the identity check.
    */
   public static final class Boot extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.Boot INSTANCE = new KioskScreen.Boot();

      private Boot() {
         super(null);
      }

      /**
       * The hash is a fixed constant that differs from the other nine screens' constants, and it
       * stays consistent with equals since every Boot shares it.
       */
      public int hashCode() {
         return 1791704520;
      }

      public boolean equals(Object other) {
         // The identity check is a shortcut: the instanceof test alone gives the same answer.
         // Since null fails instanceof, equals(null) is false.
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.Boot;
         }
      }

      public String toString() {
         return "Boot";
      }
   }

   /**
    * Follows the same pattern as Boot: one INSTANCE, a private constructor, class-based equality
    * and its own fixed hash.
    */
   public static final class Welcome extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.Welcome INSTANCE = new KioskScreen.Welcome();

      private Welcome() {
         super(null);
      }

      public int hashCode() {
         return -15949620;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.Welcome;
         }
      }

      public String toString() {
         return "Welcome";
      }
   }

   /**
    * As with Boot, toString gives the bare name "Pairing" with no field values, since the class
    * holds none.
    */
   public static final class Pairing extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.Pairing INSTANCE = new KioskScreen.Pairing();

      private Pairing() {
         super(null);
      }

      public int hashCode() {
         return -2050354126;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.Pairing;
         }
      }

      public String toString() {
         return "Pairing";
      }
   }

   /**
    * Since OnSite is final, no subclass can share its equality, so it equals only OnSite
    * instances.
    */
   public static final class OnSite extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.OnSite INSTANCE = new KioskScreen.OnSite();

      private OnSite() {
         super(null);
      }

      public int hashCode() {
         return -83427556;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.OnSite;
         }
      }

      public String toString() {
         return "OnSite";
      }
   }

   /**
    * Holds no fields, so its only state is which class it is. INSTANCE is created when the class
    * is first initialized.
    */
   public static final class SignIn extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.SignIn INSTANCE = new KioskScreen.SignIn();

      private SignIn() {
         super(null);
      }

      public int hashCode() {
         return 27070744;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.SignIn;
         }
      }

      public String toString() {
         return "SignIn";
      }
   }

   /**
    * Separate from ConfirmationSignOut below: the two differ in class, hash and toString text, so
    * they never compare equal.
    */
   public static final class SignOut extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.SignOut INSTANCE = new KioskScreen.SignOut();

      private SignOut() {
         super(null);
      }

      public int hashCode() {
         return 839199163;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.SignOut;
         }
      }

      public String toString() {
         return "SignOut";
      }
   }

   public static final class ConfirmationSignIn extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.ConfirmationSignIn INSTANCE = new KioskScreen.ConfirmationSignIn();

      private ConfirmationSignIn() {
         super(null);
      }

      public int hashCode() {
         return 107379885;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.ConfirmationSignIn;
         }
      }

      public String toString() {
         return "ConfirmationSignIn";
      }
   }

   public static final class ConfirmationSignOut extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.ConfirmationSignOut INSTANCE = new KioskScreen.ConfirmationSignOut();

      private ConfirmationSignOut() {
         super(null);
      }

      public int hashCode() {
         return -966184762;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.ConfirmationSignOut;
         }
      }

      public String toString() {
         return "ConfirmationSignOut";
      }
   }

   public static final class StaffPin extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.StaffPin INSTANCE = new KioskScreen.StaffPin();

      private StaffPin() {
         super(null);
      }

      public int hashCode() {
         return 1239462507;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.StaffPin;
         }
      }

      public String toString() {
         return "StaffPin";
      }
   }

   /**
    * This is the last of the ten screens. Another screen would need the same INSTANCE, equals,
    * hashCode and toString shape to compare the same way.
    */
   public static final class Reconnect extends KioskScreen {
      public static final int $stable = 0;
      public static final KioskScreen.Reconnect INSTANCE = new KioskScreen.Reconnect();

      private Reconnect() {
         super(null);
      }

      public int hashCode() {
         return -1050284479;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else {
            return other instanceof KioskScreen.Reconnect;
         }
      }

      public String toString() {
         return "Reconnect";
      }
   }
}
