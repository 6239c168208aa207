/*
 * Room migration from version 2 to 3 that creates the remote_visit table, keyed by visitId, whose
 * visitor contact fields, staff name and sign-out fields may be null. It also adds non-unique
 * indexes on clientUuid and signOutCode for lookups by those columns.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class KioskDatabase_AutoMigration_2_3_Impl extends Migration {
    public static final int $stable = 8;

    public KioskDatabase_AutoMigration_2_3_Impl() {
        super(2, 3);
    }

    @Override // Migration
    public void migrate(SQLiteConnection connection) {
        // signedOutAt may be NULL, which lets a row exist before any sign-out time is recorded.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `remote_visit` (`visitId` TEXT NOT NULL, `clientUuid` TEXT, `visitorName` TEXT NOT NULL, `visitorCompany` TEXT, `visitorEmail` TEXT, `visitorPhone` TEXT, `signOutCode` TEXT, `signedInAt` INTEGER NOT NULL, `staffName` TEXT, `signedOutAt` INTEGER, PRIMARY KEY(`visitId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_remote_visit_clientUuid` ON `remote_visit` (`clientUuid`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_remote_visit_signOutCode` ON `remote_visit` (`signOutCode`)");
    }
}
