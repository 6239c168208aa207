/*
 * Room migration from schema version 1 to 2. It adds config_cache, keyed by integer id, and
 * cached_asset, keyed by sha256. IF NOT EXISTS lets it run without error when either table already
 * exists.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class KioskDatabase_AutoMigration_1_2_Impl extends Migration {
    public static final int $stable = 8;

    public KioskDatabase_AutoMigration_1_2_Impl() {
        super(1, 2);
    }

    @Override // Migration
    public void migrate(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `config_cache` (`id` INTEGER NOT NULL, `configVersion` TEXT NOT NULL, `json` TEXT NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `cached_asset` (`sha256` TEXT NOT NULL, `contentType` TEXT NOT NULL, `size` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`sha256`))");
    }
}
