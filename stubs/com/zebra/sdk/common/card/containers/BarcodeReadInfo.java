package com.zebra.sdk.common.card.containers;

/**
 * Result of reading a card's barcode.
 */
public class BarcodeReadInfo {
    public int alarmCode;
    public String barcodeType;
    public String barcodeData;
}
