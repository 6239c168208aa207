package com.zebra.sdk.common.card.comm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptions of the error codes the card SDK reports: printer codes below 65000 and the SDK's
 * own codes from 65000 up.
 */
public class ZMTError {
    public static final Map<Integer, String> errorMap = new HashMap<Integer, String>();

    static {
        errorMap.put(7, "Firmware update failed.");
        errorMap.put(1001, "Communication error.");
        errorMap.put(1013, "No magnetic encoder installed.");
        errorMap.put(3002, "Printer mechanism busy.");
        errorMap.put(3009, "Reply buffer too small.");
        errorMap.put(3025, "Reservation pending.");
        errorMap.put(9105, "Magnetic track read error.");
        errorMap.put(13008, "Printer job buffer full.");
        errorMap.put(17001, "No laminator installed.");
        errorMap.put(65001, "Printer not found.");
        errorMap.put(65003, "Unable to open the connection.");
        errorMap.put(65004, "Error sending or receiving data.");
        errorMap.put(65005, "Invalid reply from printer.");
        errorMap.put(65006, "Reply does not match the command sent.");
        errorMap.put(65007, "No data returned by the printer.");
        errorMap.put(65008, "Invalid argument.");
        errorMap.put(65011, "No graphics data to print.");
        errorMap.put(65012, "Reply larger than the receive buffer.");
        errorMap.put(65013, "No smart card encoder installed.");
        errorMap.put(65014, "Error encrypting graphics data.");
        errorMap.put(65015, "Job failed.");
        errorMap.put(65016, "Dual-sided job sent to a single-sided printer.");
        errorMap.put(65017, "Timed out waiting for the printer lock.");
        errorMap.put(65018, "Printer is reserved by another session.");
        errorMap.put(65019, "Not supported on ZC series printers.");
        errorMap.put(65020, "Data encryption key required.");
        errorMap.put(65024, "No wireless interface installed.");
        errorMap.put(65025, "No laminate installed.");
        errorMap.put(65026, "Operation timed out.");
        errorMap.put(65029, "No barcode reader installed.");
        errorMap.put(65535, "Unexpected error.");
    }

    public static Map<Integer, String> getErrorMap() {
        return errorMap;
    }
}
