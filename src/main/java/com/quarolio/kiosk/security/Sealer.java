/*
 * Pairs the four seal and open operations with Companion helpers that tell whether stored data
 * carries the ks1: text prefix or the file magic. AesGcmSealer calls these checks before it tries
 * to decrypt.
 */
package com.quarolio.kiosk.security;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Seals and opens data for on-device storage: text in a `ks1:`-prefixed Base64
 * form, files behind a magic header.
 */
public interface Sealer {
   public static final String PREFIX = "ks1:";
   public static final Companion INSTANCE = Companion.INSTANCE;

   byte[] open(String stored);

   byte[] openBytes(byte[] stored);

   String seal(byte[] plaintext);

   byte[] sealBytes(byte[] plaintext);

   public static final class Companion {
      public static final String PREFIX = "ks1:";
      static final Sealer.Companion INSTANCE;
      private static final byte[] FILE_MAGIC;

      static {
         Sealer.Companion instance = new Sealer.Companion();
         INSTANCE = instance;
         byte[] magic = "KSF1".getBytes(Charsets.UTF_8);
         magic.getClass();
         FILE_MAGIC = magic;
      }

      private Companion() {
      }

      public final byte[] getFILE_MAGIC() {
         return FILE_MAGIC;
      }

      public final boolean isSealed(String stored) {
         stored.getClass();
         // The match is case-sensitive, so a KS1: prefix is not recognised as sealed.
         return StringsKt.startsWith(stored, "ks1:", false);
      }

      public final boolean isSealed(byte[] bytes) {
         bytes.getClass();
         // Inputs shorter than the four-byte magic return false before any copy is made.
         return bytes.length >= FILE_MAGIC.length && Arrays.equals(ArraysKt.copyOfRange(bytes, 0, FILE_MAGIC.length), FILE_MAGIC);
      }
   }
}
