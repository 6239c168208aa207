package com.quarolio.kiosk.data.local;

import androidx.sqlite.SQLiteConnection;

import unnamed.Migration;
import unnamed.RoomHelpers;

public final class KioskDatabase_AutoMigration_3_4_Impl extends Migration {
    public static final int $stable = 8;

    public KioskDatabase_AutoMigration_3_4_Impl() {
        super(3, 4);
    }

    @Override // unnamed.Migration
    public void migrate(SQLiteConnection connection) {
        // The snapshot table holds only an id and fetchedAt. IF NOT EXISTS keeps the step harmless
        // if the table is already there.
        RoomHelpers.execSQL("CREATE TABLE IF NOT EXISTS `onsite_snapshot` (`id` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))", connection);
    }
}
