/*
 * Converts each queued event into a JSON object, keeping the list's order, and returns the
 * finished request body without sending it.
 */
package com.quarolio.kiosk.sync;

import com.quarolio.kiosk.data.repository.OutgoingEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.JsonArray;
import unnamed.JsonElement;
import unnamed.JsonObject;
import unnamed.JsonPrimitive;
import unnamed.JsonPrimitives;

/**
 * Builds the sync request body: an "events" array whose entries carry eventId, type,
 * occurredAt and payload.
 */
public final class SyncApiKt {
    public static final JsonObject syncRequestBody(List<OutgoingEvent> queued) {
        // LinkedHashMap keeps insertion order, so each event object lists eventId, type,
        // occurredAt and payload in that order when written out.
        Map body = new LinkedHashMap();
        ArrayList arrayList = new ArrayList();
        // An empty queue still produces a body, with an empty events array.
        for (OutgoingEvent outgoingEvent : queued) {
            Map map = new LinkedHashMap();
            JsonPrimitive jsonPrimitiveOf = JsonPrimitives.of(outgoingEvent.getEventId());
            JsonElement jsonElementPut = (JsonElement) map.put("eventId", jsonPrimitiveOf);
            JsonPrimitive jsonPrimitiveOf2 = JsonPrimitives.of(outgoingEvent.getType());
            JsonElement jsonElementPut2 = (JsonElement) map.put("type", jsonPrimitiveOf2);
            JsonPrimitive jsonPrimitiveOf3 = JsonPrimitives.of(outgoingEvent.getOccurredAt());
            JsonElement jsonElementPut3 = (JsonElement) map.put("occurredAt", jsonPrimitiveOf3);
            JsonObject payload = outgoingEvent.getPayload();
            // The payload object is placed as given, nested inside the event rather than flattened
            // into it.
            JsonElement jsonElementPut4 = (JsonElement) map.put("payload", payload);
            arrayList.add(new JsonObject(map));
        }
        JsonElement jsonElementPut5 = (JsonElement) body.put("events", new JsonArray(arrayList));
        return new JsonObject(body);
    }
}
