/*
 * Zero-argument function that returns one of three V2Config values, chosen by its kind byte: 0, 1,
 * or any other value.
 */
package com.quarolio.kiosk.config;

import unnamed.Function0;

public final class V2ConfigSelector implements Function0 {
    public final byte kind;

    public V2ConfigSelector(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return V2Config.valueForKindZero();
            case 1:
                return V2Config.valueForKindOne();
            default:
                return V2Config.valueForOtherKinds();
        }
    }
}
