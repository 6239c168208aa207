/*
 * Keeps a static, process-wide registry keyed by device address, holding one connection data
 * object per address and a separate reference count per address. Recording an address replaces any
 * existing data object but leaves its count as it was, while removal clears both the data and the
 * count. Counts never go below zero.
 */
package com.zebra.sdk.btleComm.internal;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

public class BluetoothDeviceCollection {

    private static Map<String, BluetoothLeDeviceConnectionData> gattMap;
    private static Map<String, Integer> referenceCounts;

    static {
        gattMap = new HashMap<String, BluetoothLeDeviceConnectionData>();
        referenceCounts = new HashMap<String, Integer>();
    }

    /**
     * An unknown address reads as 0 and stays 0, yet an explicit 0 entry is still stored for it; a
     * count of 1 becomes 0.
     */
    public static void decrementReferenceCount(String address) {
        int currentCount = getReferenceCount(address);

        if (currentCount > 0)
            currentCount--;
        else currentCount = 0;

        referenceCounts.put(address, currentCount);
    }

    public static BluetoothLeDeviceConnectionData findBluetoothLeDeviceConnectionData(String address) {
        return gattMap.get(address);
    }

    /**
     * A missing entry reads as 0 instead of null, so the increment and decrement paths need no
     * null check.
     */
    public static int getReferenceCount(String address) {
        Integer referenceCount = referenceCounts.get(address);

        if (referenceCount == null) {
            return 0;
        } else {
            return referenceCount;
        }
    }

    /**
     * The first call for an unseen address stores 1.
     */
    public static void incrementReferenceCount(String address) {
        int currentCount = getReferenceCount(address);

        referenceCounts.put(address, currentCount + 1);
    }

    /**
     * The new object has no GATT handle and is unpaired.
     */
    public static void recordBluetoothLeDeviceConnectionData(String address) {
        gattMap.put(address, new BluetoothLeDeviceConnectionData());
    }

    public static void removeBluetoothLeDeviceConnectionData(String address) {
        gattMap.remove(address);
        referenceCounts.remove(address);
    }

    public static void recordBluetoothLeDeviceConnectionData(String address, BluetoothGatt gatt, boolean isPaired) {
        gattMap.put(address, new BluetoothLeDeviceConnectionData(gatt, isPaired));
    }
}
