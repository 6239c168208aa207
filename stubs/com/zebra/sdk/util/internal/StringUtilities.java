package com.zebra.sdk.util.internal;

import java.util.Locale;

/**
 * Hex conversions.
 */
public class StringUtilities {

    private StringUtilities() {
    }

    /** Upper-case hex, two digits a byte; null gives an empty string. */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Two hex digits a byte; a trailing odd digit is ignored. */
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
