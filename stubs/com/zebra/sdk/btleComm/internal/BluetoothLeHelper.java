package com.zebra.sdk.btleComm.internal;

import android.bluetooth.BluetoothAdapter;

import java.util.Locale;

/**
 * Bluetooth LE helpers.
 */
public class BluetoothLeHelper {

    private BluetoothLeHelper() {
    }

    /** Stops a running Bluetooth discovery, which slows down connecting. */
    public static void cancelBluetoothDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /** Upper-case "AA:BB:CC:DD:EE:FF"; twelve bare hex digits get their colons. */
    public static String formatMacAddress(String macAddress) {
        String mac = macAddress.trim().toUpperCase(Locale.US);
        if (mac.matches("[0-9A-F]{12}")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i += 2) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(mac, i, i + 2);
            }
            mac = sb.toString();
        }
        return mac;
    }
}
