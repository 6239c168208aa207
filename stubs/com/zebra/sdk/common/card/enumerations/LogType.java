package com.zebra.sdk.common.card.enumerations;

/**
 * Logs a printer keeps.
 */
public enum LogType {
    Errors(0),
    CleanEvents(1),
    Service(2);

    private final int value;

    LogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
