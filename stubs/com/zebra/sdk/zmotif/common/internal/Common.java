package com.zebra.sdk.zmotif.common.internal;

/**
 * Byte order swaps between host values and the little-endian ZMC wire format.
 */
public class Common {

    private Common() {
    }

    public static int swapInt(int value) {
        return Integer.reverseBytes(value);
    }

    public static short swapShort(short value) {
        return Short.reverseBytes(value);
    }

    public static long swapLong(long value) {
        return Long.reverseBytes(value);
    }
}
