package com.quarolio.kiosk.security;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

public final class DatabaseKeyKt {
   private static final byte[] PLAINTEXT_HEADER;

   static {
      byte[] header = "SQLite format 3\u0000".getBytes(Charsets.UTF_8);
      header.getClass();
      PLAINTEXT_HEADER = header;
   }

   /**
    * True when the file starts with the plaintext `SQLite format 3\0` header.
    * SQLCipher-encrypted files have a random salt in that position.
    */
   public static final boolean isPlaintextSqlite(final File file) {
      try {
         file.getClass();
         if (file.exists() && file.length() >= (long)PLAINTEXT_HEADER.length) {
            byte[] head = new byte[PLAINTEXT_HEADER.length];
            FileInputStream input = new FileInputStream(file);
            Throwable failure = null;

            boolean matches;
            try {
               input.read(head);
               matches = Arrays.equals(head, PLAINTEXT_HEADER);
            } catch (Throwable e) {
               failure = e;
               throw e;
            } finally {
               CloseableKt.closeFinally(input, failure);
            }

            return matches;
         } else {
            return false;
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /** Rethrows any throwable, checked ones included, without wrapping it. */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
