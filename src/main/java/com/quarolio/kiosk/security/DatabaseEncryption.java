/*
 * Rewrites a plaintext SQLite file as an SQLCipher database under the given password, through a
 * side file with an .encrypting suffix. encryptInPlace first finishes an interrupted swap. Then,
 * only for a file with the plaintext header, it exports the database into the attached encrypted
 * copy, writes the schema version to the copy, and compares per-table row counts from rowCounts
 * before and after. Only when the counts match does it delete the side files and the original and
 * rename the copy into place. A file that is already encrypted, or missing with no copy beside it,
 * is left untouched.
 */
package com.quarolio.kiosk.security;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

/** Converts a plaintext SQLite database file into an SQLCipher one in place. */
public final class DatabaseEncryption {
   public static final int $stable = 0;
   public static final DatabaseEncryption INSTANCE = new DatabaseEncryption();

   static {
      // Loads the native SQLCipher library once, before any database in this class is opened.
      System.loadLibrary("sqlcipher");
   }

   private DatabaseEncryption() {
   }

   /** Row count of every user table, keyed by table name. */
   private final Map<String, Long> rowCounts(SQLiteDatabase database) {
      try {
         // Internal sqlite_ tables are excluded, so the comparison covers user tables only.
         Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", null);
         List<String> tables;
         try {
            List<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
               names.add(cursor.getString(0));
            }
            tables = names;
         } catch (Throwable e) {
            try {
               throw e;
            } finally {
               CloseableKt.closeFinally(cursor, e);
            }
         }
         cursor.close();

         int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(tables, 10));
         // The map keeps table order, but map equality ignores order, so only names and counts
         // matter when before and after are compared.
         Map<String, Long> counts = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
         ListIterator iterator = tables.listIterator(0);
         while (iterator.hasNext()) {
            String table = (String) iterator.next();
            Cursor countCursor = database.rawQuery("SELECT COUNT(*) FROM \"" + table + "\"", null);
            long count;
            try {
               countCursor.moveToFirst();
               count = countCursor.getLong(0);
            } catch (Throwable e) {
               try {
                  throw e;
               } finally {
                  CloseableKt.closeFinally(countCursor, e);
               }
            }
            countCursor.close();
            counts.put(table, count);
         }
         return counts;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final void encryptInPlace(File file, String password) {
      try {
         file.getClass();
         password.getClass();
         File encryptedFile = new File(file.getPath() + ".encrypting");
         // Leftover of an interrupted swap: finish the rename.
         if (!file.exists() && encryptedFile.exists()) {
            encryptedFile.renameTo(file);
            return;
         }
         if (DatabaseKeyKt.isPlaintextSqlite(file)) {
            // A stale copy from an earlier failed run is removed, so the export writes into a
            // fresh file.
            encryptedFile.delete();
            SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), "", null, SQLiteDatabase.CREATE_IF_NECESSARY, null);
            int version;
            Map<String, Long> before;
            try {
               version = database.getVersion();
               before = rowCounts(database);
               // Binding the path and password as parameters creates the attached file encrypted
               // under that password.
               database.execSQL("ATTACH DATABASE ? AS encrypted KEY ?", new String[]{encryptedFile.getPath(), password});
               // sqlcipher_export copies the schema and data into the attached database; the
               // cursor only has to be stepped for the export to run.
               Cursor cursor = database.rawQuery("SELECT sqlcipher_export('encrypted')", null);
               try {
                  cursor.moveToFirst();
               } catch (Throwable e) {
                  try {
                     throw e;
                  } finally {
                     CloseableKt.closeFinally(cursor, e);
                  }
               }
               CloseableKt.closeFinally(cursor, null);
               database.execSQL("DETACH DATABASE encrypted");
            } finally {
               database.close();
            }

            // The encrypted copy must hold the same rows in every table.
            SQLiteDatabase encrypted = SQLiteDatabase.openDatabase(encryptedFile.getPath(), password, null, 0, null);
            try {
               encrypted.setVersion(version);
               Map<String, Long> after = rowCounts(encrypted);
               if (!Intrinsics.areEqual(after, before)) {
                  String message = "Encrypted copy doesn't match: " + before + " rows before, " + after + " after";
                  // A mismatch aborts before the original is touched, leaving the .encrypting copy
                  // for the next run to delete.
                  throw new IllegalStateException(message.toString());
               }
            } finally {
               encrypted.close();
            }
            // The plaintext database's journal and WAL side files are removed, so none is left
            // beside the encrypted file that replaces it.
            for (String suffix : (List<String>) CollectionsKt.listOf(new String[]{"-wal", "-shm", "-journal"})) {
               new File(file.getPath() + suffix).delete();
            }
            // If the delete succeeds but the rename fails, only the copy remains, and the first
            // branch renames it on the next call.
            if (file.delete() && encryptedFile.renameTo(file)) {
               return;
            }
            throw new IllegalStateException("Could not replace the plaintext database");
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
