package com.zebra.sdk.comm.internal;

import java.util.Locale;
import java.util.Map;

/**
 * Helpers for USB device attributes.
 */
public class UsbUtils {

    private UsbUtils() {
    }

    /** True when the IEEE 1284 attributes name a card printer (ZMotif or ZXP command set). */
    public static boolean isCardPrinter(Map<String, String> attributes) {
        String mfg = attributes.containsKey("MFG") ? attributes.get("MFG").toLowerCase(Locale.US) : "";
        String cmd = attributes.containsKey("CMD") ? attributes.get("CMD").toLowerCase(Locale.US) : "";
        return mfg.contains("card printer") || cmd.equals("zmotif") || cmd.startsWith("epcl");
    }
}
