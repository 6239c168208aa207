package com.zebra.sdk.common.card.containers;

/**
 * Magnetic track data read from or written to a card.
 */
public class MagTrackData {
    public String track1Data = "";
    public String track2Data = "";
    public String track3Data = "";
    public int coercivity;
    public int format;
    public boolean verify;
    public String trackData;
}
