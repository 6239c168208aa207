/*
 * Room migration from version 3 to 4 that only adds the onsite_snapshot table, with an integer id
 * key and a fetchedAt integer. Existing tables are left untouched.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class KioskDatabase_AutoMigration_3_4_Impl extends Migration {
    public static final int $stable = 8;

    public KioskDatabase_AutoMigration_3_4_Impl() {
        super(3, 4);
    }

    @Override // Migration
    public void migrate(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `onsite_snapshot` (`id` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    }
}
