package com.quarolio.kiosk.data.local;

import androidx.sqlite.SQLiteConnection;

import unnamed.Migration;
import unnamed.RoomHelpers;

public final class KioskDatabase_AutoMigration_2_3_Impl extends Migration {
    public static final int $stable = 8;

    public KioskDatabase_AutoMigration_2_3_Impl() {
        super(2, 3);
    }

    @Override // unnamed.Migration
    public void migrate(SQLiteConnection connection) {
        // visitId is the primary key. clientUuid and signOutCode are nullable and get plain,
        // non-unique indexes, so duplicates of either are allowed.
        RoomHelpers.execSQL("CREATE TABLE IF NOT EXISTS `remote_visit` (`visitId` TEXT NOT NULL, `clientUuid` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `signOutCode` TEXT, `signedInAt` INTEGER NOT NULL, `staffName` TEXT, `signedOutAt` INTEGER, PRIMARY KEY(`visitId`))", connection);
        RoomHelpers.execSQL("CREATE INDEX IF NOT EXISTS `index_remote_visit_clientUuid` ON `remote_visit` (`clientUuid`)", connection);
        RoomHelpers.execSQL("CREATE INDEX IF NOT EXISTS `index_remote_visit_signOutCode` ON `remote_visit` (`signOutCode`)", connection);
    }
}
