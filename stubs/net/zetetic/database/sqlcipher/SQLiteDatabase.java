// Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built
// for Android only and can't load on this JVM: the database calls DatabaseEncryption makes, handed on
// to the framework SQLite with no cipher. A KEY clause of ATTACH is dropped, and
// SELECT sqlcipher_export('alias') copies the main database's schema and rows into the attached one.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zetetic.database.DatabaseErrorHandler;

public final class SQLiteDatabase {
    public static final int CREATE_IF_NECESSARY = 0x10000000;

    public interface CursorFactory {
    }

    private static final Pattern KEY = Pattern.compile("\\s+KEY\\s+(\\?|'(?:[^']|'')*')\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE = Pattern.compile(
            "^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|TRIGGER|VIEW)\\s+)", Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * In this stub, password, factory and errorHandler are never used, so the file opens as plain
     * SQLite whatever key is passed. SQLCipher instead keys the database with the password, and
     * opening it with a wrong key fails.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
            DatabaseErrorHandler errorHandler) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
            MatrixCursor result = new MatrixCursor(new String[]{"sqlcipher_export"});
            result.addRow(new Object[]{null});
            return result;
        }
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = selectionArgs[i] == null ? null : selectionArgs[i].toString();
            }
        }
        return db.rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        execSQL(sql, new Object[0]);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        Matcher key = KEY.matcher(sql);
        if (key.find()) {
            // The key is the last parameter when it is bound; it has no use without a cipher.
            if (key.group(1).equals("?")) {
                Object[] rest = new Object[bindArgs.length - 1];
                System.arraycopy(bindArgs, 0, rest, 0, rest.length);
                bindArgs = rest;
            }
            sql = sql.substring(0, key.start());
        }
        db.execSQL(sql, bindArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }

    /** Tables, then their rows, then indices, triggers and views; like the real export, no user_version. */
    private void export(String alias) {
        String target = "\"" + alias.replace("\"", "\"\"") + "\".";
        List<String[]> objects = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1"
                + " WHEN 'trigger' THEN 2 ELSE 3 END, rowid", null)) {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        db.beginTransaction();
        try {
            for (String[] object : objects) {
                Matcher create = CREATE.matcher(object[2]);
                if (!create.find()) continue;
                db.execSQL(create.group(1) + target + object[2].substring(create.end()));
                if (object[0].equals("table")) {
                    String table = "\"" + object[1].replace("\"", "\"\"") + "\"";
                    db.execSQL("INSERT INTO " + target + table + " SELECT * FROM main." + table);
                }
            }
            boolean sequence;
            try (Cursor c = db.rawQuery("SELECT 1 FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null)) {
                sequence = c.moveToFirst();
            }
            if (sequence) {
                db.execSQL("DELETE FROM " + target + "sqlite_sequence");
                db.execSQL("INSERT INTO " + target + "sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
