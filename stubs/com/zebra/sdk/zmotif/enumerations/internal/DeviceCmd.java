package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Device control commands sent as XML to a ZMotif printer.
 */
public enum DeviceCmd {
    TestPrint,
    ClearRejectBin,
    WirelessRadio,
    LamReadEEPROM,
    LamSaveParams,
    LamRestoreDefaults,
    LamCalTop,
    LamCalBottom,
    LamCalTopBottom;
}
