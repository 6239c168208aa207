package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Device reservation requests.
 */
public enum ZMCReservation {
    zZMCRsrvReservePending(1),
    zZMCRsrvRelease(2);

    private final int value;

    ZMCReservation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
