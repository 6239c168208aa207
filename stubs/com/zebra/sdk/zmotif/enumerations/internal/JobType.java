package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Kinds of ZMotif jobs.
 */
public enum JobType {
    Print,
    Mag,
    SmartCard;
}
