/*
 * Decodes the portal's active-visits JSON and maps each row, in order, to a RemoteVisit, turning
 * the signedInAt text into epoch milliseconds. parseActiveVisits builds a fresh Json per call, and
 * parseIso makes its own SimpleDateFormat per call, so no formatter is shared between threads. A
 * timestamp that fails to parse throws out of the whole call, so one bad row yields no list at
 * all.
 */
package com.quarolio.kiosk.sync;

import com.quarolio.kiosk.data.local.RemoteVisit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlinx.serialization.KSerializer;

import unnamed.CollectionsKt;
import unnamed.ConfigureVisitsBlock;
import unnamed.CoroutineSingletons;
import unnamed.DispatcherProvider;
import unnamed.ErrorReporter;
import unnamed.JsonBuilder;
import unnamed.MessageBuilder;

/** Parses the portal's active-visits response into RemoteVisit rows. */
public final class OnSiteApiKt {
    public static CoroutineSingletons applyVisitsFormat(JsonBuilder jsonBuilder) {
        return configureVisitsFormat$lambda$0(jsonBuilder);
    }

    private static final CoroutineSingletons configureVisitsFormat$lambda$0(JsonBuilder jsonBuilder) {
        // With coercion on, a null or unknown value for a property that has a default takes that
        // default instead of failing the decode.
        jsonBuilder.coerceInputValues = true;
        return CoroutineSingletons.INSTANCE;
    }

    public static final List<RemoteVisit> parseActiveVisits(String str) {
        Iterable<ActiveRow> visits = ((ActiveBody) DispatcherProvider.createJson(new ConfigureVisitsBlock((byte) 4)).decodeFromString(str, (KSerializer) ActiveBody.Companion.serializer())).getVisits();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(visits, 10));
        Iterator it2 = visits.iterator();
        while (it2.hasNext()) {
            ActiveRow activeRow = (ActiveRow) it2.next();
            String id = activeRow.getId();
            String clientUuid = activeRow.getClientUuid();
            String visitorName = activeRow.getVisitorName();
            String visitorCompany = activeRow.getVisitorCompany();
            String visitorEmail = activeRow.getVisitorEmail();
            String visitorPhone = activeRow.getVisitorPhone();
            String signOutCode = activeRow.getSignOutCode();
            long jParseIso = parseIso(activeRow.getSignedInAt());
            ActiveRow.Staff staff = activeRow.getStaff();
            // A row without a staff object gets a null staff name.
            arrayList.add(new RemoteVisit(id, clientUuid, visitorName, visitorCompany, visitorEmail, visitorPhone, signOutCode, jParseIso, staff != null ? staff.getName() : null, null, 512, null));
        }
        return arrayList;
    }

    private static final long parseIso(String str) {
        try {
            // Input must carry milliseconds after the seconds, such as '.123', then a zone
            // designator; without the fraction, parse throws ParseException.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(str);
            if (date != null) {
                return date.getTime();
            }
            ErrorReporter.reportError(MessageBuilder.concat("Bad signedInAt '", str, "'"));
            return 0L;
        } catch (Throwable th) {
            // A ParseException, or the NullPointerException from a null input, leaves here
            // unchanged through rethrow.
            throw rethrow(th);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
