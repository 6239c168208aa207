/*
 * Returns one of three serializers by the byte given at construction: 0 gives the visits
 * serializer, 1 the string-list one, and any other value, such as 2 or 9, the result-list one.
 */
package com.quarolio.kiosk.sync;

import unnamed.ValueProvider;

/** Supplies one of the lazily built serializers, chosen by kind. */
public final class SerializerSelector implements ValueProvider {
    public SerializerSelector(byte b) {
        this.kind = b;
    }

    public final byte kind;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ActiveBody.visitsSerializer();
            case 1:
                return HttpSyncApi.ErrorDetail.stringListSerializer();
            default:
                return HttpSyncApi.SyncBody.resultListSerializer();
        }
    }
}
