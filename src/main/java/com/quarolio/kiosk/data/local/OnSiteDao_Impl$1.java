/*
 * Binds one RemoteVisit to the ten placeholders of an upsert into remote_visit, so Room's insert
 * adapter can run the statement once per entity.
 */
package com.quarolio.kiosk.data.local;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class OnSiteDao_Impl$1 extends EntityInsertAdapter {
    /**
     * Placeholder numbers follow the column list in createQuery, from 1 for visitId to 10 for
     * signedOutAt. Reordering either side without the other writes values into the wrong columns.
     */
    public void bind(SQLiteStatement statement, RemoteVisit entity) {
        statement.bindText(1, entity.getVisitId());
        String clientUuid = entity.getClientUuid();
        // Optional text fields are bound as SQL NULL when absent. The DAO's row readers turn NULL
        // back into null, so the value survives a round trip.
        if (clientUuid == null) {
            statement.bindNull(2);
        } else {
            statement.bindText(2, clientUuid);
        }
        statement.bindText(3, entity.getVisitorName());
        String visitorCompany = entity.getVisitorCompany();
        if (visitorCompany == null) {
            statement.bindNull(4);
        } else {
            statement.bindText(4, visitorCompany);
        }
        String visitorEmail = entity.getVisitorEmail();
        if (visitorEmail == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, visitorEmail);
        }
        String visitorPhone = entity.getVisitorPhone();
        if (visitorPhone == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, visitorPhone);
        }
        String signOutCode = entity.getSignOutCode();
        if (signOutCode == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, signOutCode);
        }
        // visitId, visitorName and signedInAt are always bound as values. The readers fetch these
        // three without a null check.
        statement.bindLong(8, entity.getSignedInAt());
        String staffName = entity.getStaffName();
        if (staffName == null) {
            statement.bindNull(9);
        } else {
            statement.bindText(9, staffName);
        }
        // A null sign-out time marks an open visit. The DAO selects open visits with signedOutAt
        // IS NULL, so the value must be stored as NULL and not as 0.
        Long signedOutAt = entity.getSignedOutAt();
        if (signedOutAt == null) {
            statement.bindNull(10);
        } else {
            statement.bindLong(10, signedOutAt.longValue());
        }
    }

    @Override
    public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique key is replaced instead of failing the
        // insert, so storing a visit again overwrites it.
        return "INSERT OR REPLACE INTO `remote_visit` (`visitId`,`clientUuid`,`visitorName`,`visitorCompany`,`visitorEmail`,`visitorPhone`,`signOutCode`,`signedInAt`,`staffName`,`signedOutAt`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SQLiteStatement statement, Object entity) {
        // Untyped entry point from the adapter base class. It forwards with a cast, so an entity
        // that is not a RemoteVisit throws ClassCastException.
        bind(statement, (RemoteVisit) entity);
    }
}
