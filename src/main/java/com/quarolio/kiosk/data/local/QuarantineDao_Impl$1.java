/*
 * Insert adapter for quarantined_record: it binds the five fields in column order, and a
 * constraint conflict aborts the write.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class QuarantineDao_Impl$1 extends EntityInsertAdapter<QuarantinedRecord> {
    @Override
    public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a record with id 0 is inserted with a NULL
        // id; any other id is stored as given.
        return "INSERT OR ABORT INTO `quarantined_record` (`id`,`source`,`raw`,`reason`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, QuarantinedRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getSource());
        statement.bindText(3, entity.getRaw());
        statement.bindText(4, entity.getReason());
        statement.bindLong(5, entity.getCreatedAt());
    }
}
