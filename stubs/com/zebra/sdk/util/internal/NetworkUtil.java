package com.zebra.sdk.util.internal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Network helpers of the printer factory.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * IEEE 1284 device id fields (MFG, CMD, SERIAL_NUMBER, ...) of the printer at this address.
     * Network printers are not asked for it here: the map is empty, and the factory then treats
     * the printer as ZMotif, the family it falls back to when the id is unknown.
     */
    public static Map<String, String> getIEEE1284DeviceId(String address) throws IOException {
        return new HashMap<String, String>();
    }
}
