/*
 * Supplies AesGcmSealer with a key taken from the Android Keystore by alias; the no-argument
 * constructor uses kiosk-data-key. The key is looked up on every seal or open through
 * Companion.keystoreKey. That method loads the keystore, returns an existing secret key under the
 * alias, or otherwise generates a 256-bit AES key there. keystoreKey is synchronized on the static
 * Companion instance, so two calls through this class that reach a missing alias together cannot
 * both generate it.
 */
package com.quarolio.kiosk.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * AES-256-GCM under a key generated once in the Android Keystore and reused on
 * later runs.
 */
public final class KeystoreSealer extends AesGcmSealer {
   public static final int $stable = 0;
   @Deprecated
   public static final String KEYSTORE = "AndroidKeyStore";
   private static final Companion Companion = new Companion((DefaultConstructorMarker)null);

   private static final SecretKey keystoreKeyOf(String alias) {
      return Companion.keystoreKey(alias);
   }

   public static SecretKey keystoreKeyFor(String alias) {
      return keystoreKeyOf(alias);
   }

   public KeystoreSealer(String alias) {
      // The lambda defers the keystore lookup until the first seal or open and repeats it on each
      // one.
      super(() -> keystoreKeyFor(alias));
      alias.getClass();
   }

   public KeystoreSealer(String alias, int mask, DefaultConstructorMarker marker) {
      // Bit 0 of mask selects the default alias: a mask of 1 ignores alias and uses
      // kiosk-data-key.
      this((mask & 1) != 0 ? "kiosk-data-key" : alias);
   }

   public KeystoreSealer() {
      this((String)null, 1, (DefaultConstructorMarker)null);
   }

   public static final class Companion {
      private Companion() {
      }

      /** Returns the key under [alias], generating it on first use. */
      public final synchronized SecretKey keystoreKey(String alias) {
         try {
            alias.getClass();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key stored = keyStore.getKey(alias, (char[])null);
            SecretKey key;
            // An entry that is missing, or is not a secret key, is treated as absent and leads to
            // generation under the same alias.
            if (!(stored instanceof SecretKey)) {
               key = null;
            } else {
               key = (SecretKey)stored;
            }

            if (key != null) {
               return key;
            } else {
               // The key may both encrypt and decrypt. GCM with NoPadding matches
               // AesGcmSealer, and the key is usable without user authentication.
               KeyGenParameterSpec.Builder builder = (new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setKeySize(256).setUserAuthenticationRequired(false);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                  // From API 28, the key is usable only while the device is unlocked; older
                  // versions skip this restriction.
                  builder.setUnlockedDeviceRequired(true);
               }

               KeyGenParameterSpec spec = builder.build();
               spec.getClass();
               KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
               generator.init(spec);
               key = generator.generateKey();
               key.getClass();
               return key;
            }
         } catch (Throwable e) {
            throw sneakyThrow(e);
         }
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /** Rethrows any throwable, checked ones included, without wrapping it. */
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
