package com.zebra.sdk.common.card.containers;

/**
 * Reservation (session) state of a printer.
 */
public class ReservationInfo {
    public boolean inSession;
    public boolean sessionGranted;
    public int reservationToken;
}
