package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Status documents of the GetStatus command: byte 5 (subCmd) of the request header.
 */
public enum ZMCGetStatus {
    zZMCReservationStatus(0),
    zZMCGeneral(1),
    zZMCJobStatus(2),
    zZMCJobQueue(3),
    zZMCMediaStatus(4),
    zZMCRAMSpace(5),
    zZMCFlashSpace(6),
    zZMCCardImpCount(7),
    zZMCSensorStatus(8),
    zZMCI2CErrStats(9),
    zZMCWirelessScan(10),
    zZMCWireless(11),
    zZMCRadio(12),
    zZMCLaminatorUpTime(13);

    private final int value;

    ZMCGetStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ZMCGetStatus fromInteger(int value) {
        for (ZMCGetStatus e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
