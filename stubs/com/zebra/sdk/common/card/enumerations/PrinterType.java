package com.zebra.sdk.common.card.enumerations;

/**
 * Card printer families: ZMotif (ZMC protocol) and ZXP (EPCL).
 */
public enum PrinterType {
    ZMOTIF,
    ZXP;
}
