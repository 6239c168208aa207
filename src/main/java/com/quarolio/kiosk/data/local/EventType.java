/*
 * String constants naming event types: two for visit sign-in and sign-out, and two for badge
 * printing and print failure.
 */
package com.quarolio.kiosk.data.local;

/**
 * Event type names, in a dotted style.
 */
public final class EventType {
    public static final int $stable = 0;
    public static final EventType INSTANCE = new EventType();
    public static final String SIGNED_IN = "visit.signed_in";
    public static final String SIGNED_OUT = "visit.signed_out";
    public static final String BADGE_PRINTED = "badge.printed";
    public static final String BADGE_PRINT_FAILED = "badge.print_failed";
    private EventType() {
    }
}
