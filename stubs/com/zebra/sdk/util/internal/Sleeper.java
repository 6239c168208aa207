package com.zebra.sdk.util.internal;

/**
 * Thread.sleep without the checked exception; an interrupt ends the sleep early and stays set.
 */
public class Sleeper {

    private Sleeper() {
    }

    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
