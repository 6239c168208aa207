/*
 * Heartbeat delays: first after 30 s, then every 5 minutes.
 */
package com.quarolio.kiosk;

public final class KioskAppKt {

    private static final long HEARTBEAT_FIRST_MS = 30_000L;


    private static final long HEARTBEAT_EVERY_MS = 300_000L;

}
