/*
 * Holds the state of one device connection: its GATT handle, pairing flag, MTU, and per-UUID maps
 * that track write completion and collect read bytes. A new instance starts with an MTU of 20, and
 * both the waiting-for-MTU flag and the first-write flag are true until a caller changes them.
 * Only the two flag accessors and their setters are synchronized on the instance. The map getters
 * return the live maps, so callers update them in place.
 */
package com.zebra.sdk.btleComm.internal;

import android.bluetooth.BluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BluetoothLeDeviceConnectionData {

    private BluetoothGatt gatt;
    /**
     * For each channel UUID, whether its write has completed.
     */
    private Map<UUID, Boolean> channelWriteFinishedMap;
    /**
     * For each channel UUID, a buffer that collects the bytes read so far.
     */
    private Map<UUID, ByteArrayOutputStream> channelReadOutputStreamMap;
    private boolean firstWriteForThisChannel; // This flag is to denote if this is the first write for a channel.
    private boolean waitingForMtuChanged;
    private int mtu; // Stores the MTU size.
    private boolean paired; // Flag to indicate whether or not the device was paired.

    /**
     * Used by the collection's address-only record call, so that entry has no GATT handle until
     * setGatt is called.
     */
    public BluetoothLeDeviceConnectionData() {
        this(null, false);
    }

    public BluetoothLeDeviceConnectionData(BluetoothGatt gatt, boolean paired) {
        this.gatt = gatt;

        channelWriteFinishedMap =  new HashMap<UUID, Boolean>();
        channelReadOutputStreamMap = new HashMap<UUID, ByteArrayOutputStream>();

        this.paired = paired;
        waitingForMtuChanged = true;
        firstWriteForThisChannel = true;
        // The MTU stays 20 until setMtu is called.
        mtu = 20;
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every holder of
     * this object.
     */
    public Map<UUID, ByteArrayOutputStream> getChannelReadOutputStreamMap() {
        return channelReadOutputStreamMap;
    }

    public Map<UUID, Boolean> getChannelWriteFinishedMap() {
        return channelWriteFinishedMap;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getMtu() {
        return mtu;
    }

    /**
     * Synchronized together with its setter, so a change written by one thread is visible to
     * another thread that reads it.
     */
    public synchronized boolean isFirstWriteForThisChannel() {
        return firstWriteForThisChannel;
    }

    public boolean isPaired() {
        return paired;
    }

    public synchronized boolean isWaitingForMtuToChange() {
        return waitingForMtuChanged;
    }

    /**
     * Replaces the whole map, so a reference obtained earlier from the getter still points to the
     * old map.
     */
    public void setChannelReadOutputStreamMap(Map<UUID, ByteArrayOutputStream> channelReadOutputStreamMap) {
        this.channelReadOutputStreamMap = channelReadOutputStreamMap;
    }

    public void setChannelWriteFinishedMap(Map<UUID, Boolean> channelWriteFinishedMap) {
        this.channelWriteFinishedMap = channelWriteFinishedMap;
    }

    public synchronized void setFirstWriteForThisChannel(boolean isFirstWriteForThisChannel) {
        this.firstWriteForThisChannel = isFirstWriteForThisChannel;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Shares this object's lock with the getter, as the first-write flag does.
     */
    public synchronized void setIsWaitingForMtuToChange(boolean isWaitingForMtuToChange) {
        this.waitingForMtuChanged = isWaitingForMtuToChange;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setPaired(boolean isPaired) {
        this.paired = isPaired;
    }

}
