/*
 * Encrypts and decrypts with AES-GCM under a key fetched from the supplied function on each call,
 * in two stored forms. seal and open use the ks1: text form, and sealBytes and openBytes use the
 * file form. Both encrypt paths let the cipher pick the IV and store it ahead of the ciphertext.
 * Both open paths pass decrypt the offset at which that IV sits. Opening returns null for
 * unrecognised, undecodable or failing input, while sealing rethrows any error unchanged.
 */
package com.quarolio.kiosk.security;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * GCM output layout: the IV (12 bytes) is prefixed to the ciphertext+tag, then
 * the whole `iv||ct||tag` blob is either Base64-wrapped with [PREFIX] (the
 * `seal`/`open` text form) or left raw behind a [Sealer.FILE_MAGIC] header (the
 * `sealBytes`/`openBytes` file form).
 */
public class AesGcmSealer implements Sealer {
   @Deprecated
   public static final int IV_BYTES = 12;
   @Deprecated
   public static final int TAG_BITS = 128;
   @Deprecated
   public static final String TRANSFORMATION = "AES/GCM/NoPadding";
   private static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   public static final int $stable = 8;
   /**
    * Invoked on every seal and open, so a change in the supplied key takes effect on the next
    * call.
    */
   private final Function0 key;

   public AesGcmSealer(final Function0 key) {
      super();
      // A null key supplier fails here with NullPointerException, at construction.
      key.getClass();
      this.key = key;
   }

   /** Any failure (wrong key, tampered or short data) comes back as null. */
   private final byte[] decrypt(final byte[] packed, final int ivAt) {
      Object result;
      try {
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         // The 12-byte IV is read from packed at offset ivAt.
         cipher.init(Cipher.DECRYPT_MODE, (Key)this.key.invoke(), new GCMParameterSpec(TAG_BITS, packed, ivAt, IV_BYTES));
         // The ciphertext runs from just after the IV to the end. For a 40-byte text-form blob,
         // ivAt 0 gives bytes 12 to 39: 28 bytes, of which the last 16 are the tag, leaving 12
         // bytes of plaintext.
         result = cipher.doFinal(packed, ivAt + IV_BYTES, packed.length - ivAt - IV_BYTES);
      } catch (Throwable e) {
         result = new Result.Failure(e);
      }
      return (byte[])(result instanceof Result.Failure ? null : result);
   }

   @Override
   public byte[] open(final String stored) {
      stored.getClass();
      if (Sealer.INSTANCE.isSealed(stored)) {
         Object decoded;
         try {
            // Base64 errors are caught, so malformed text after the prefix yields null rather than
            // an exception.
            decoded = Base64.decode(StringsKt.removePrefix(stored, "ks1:"), Base64.NO_WRAP);
         } catch (Throwable e) {
            decoded = new Result.Failure(e);
         }
         byte[] packed = (byte[])(decoded instanceof Result.Failure ? null : decoded);
         if (packed != null) {
            return this.decrypt(packed, 0);
         }
      }
      return null;
   }

   @Override
   public byte[] openBytes(final byte[] stored) {
      stored.getClass();
      Sealer.Companion companion = Sealer.INSTANCE;
      // The IV follows the four-byte KSF1 magic, so decryption starts reading the IV at offset 4.
      return !companion.isSealed(stored) ? null : this.decrypt(stored, companion.getFILE_MAGIC().length);
   }

   @Override
   public String seal(final byte[] plaintext) {
      try {
         plaintext.getClass();
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         cipher.init(Cipher.ENCRYPT_MODE, (Key)this.key.invoke());
         byte[] iv = cipher.getIV();
         iv.getClass();
         byte[] sealed = cipher.doFinal(plaintext);
         sealed.getClass();
         // Putting the IV first lets open read it back at offset 0 after decoding.
         String encoded = Base64.encodeToString(ArraysKt.plus(iv, sealed), Base64.NO_WRAP);
         return "ks1:" + encoded;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public byte[] sealBytes(final byte[] plaintext) {
      byte[] result;
      try {
         plaintext.getClass();
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         cipher.init(Cipher.ENCRYPT_MODE, (Key)this.key.invoke());
         Sealer.Companion companion = Sealer.INSTANCE;
         byte[] header = companion.getFILE_MAGIC();
         byte[] iv = cipher.getIV();
         iv.getClass();
         // The header becomes the magic plus the IV, 16 bytes in all, before the ciphertext is
         // appended.
         header = ArraysKt.plus(header, iv);
         byte[] sealed = cipher.doFinal(plaintext);
         sealed.getClass();
         result = ArraysKt.plus(header, sealed);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }

      return result;
   }

   /** Rethrows any throwable, checked ones included, without wrapping it. */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
