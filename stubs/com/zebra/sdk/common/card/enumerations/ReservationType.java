package com.zebra.sdk.common.card.enumerations;

/**
 * Printer reservation requests.
 */
public enum ReservationType {
    ReservePending(1),
    ReserveExclusive(2);

    private final int value;

    ReservationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
