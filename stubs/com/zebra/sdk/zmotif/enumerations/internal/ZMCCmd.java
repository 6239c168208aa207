package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * ZMC command codes: byte 4 of a request header, echoed in the reply. The card printer stand-in reads the same codes.
 */
public enum ZMCCmd {
    zZMCCmdGetPrinterID(1),
    zZMCCmdGetCapabilities(2),
    zZMCCmdGetConfiguration(3),
    zZMCCmdSetConfiguration(4),
    zZMCCmdGetStatus(5),
    zZMCCmdWriteData(6),
    zZMCCmdStartAction(7),
    zZMCCmdEndAction(8),
    zZMCCmdCancelAction(9),
    zZMCCmdClearError(10),
    zZMCCmdDeviceControl(11),
    zZMCCmdDisplayMessage(12),
    zZMCCmdGetDisplay(13),
    zZMCCmdGetCalLUTData(14),
    zZMCCmdGetData(15),
    zZMCCmdGetLog(16),
    zZMCCmdGetNONCE(17),
    zZMCCmdNVMBackup(18),
    zZMCCmdJobControl(19),
    zZMCCmdReprintLast(20),
    zZMCCmdDeviceReservation(21),
    zZMCCmdResetPrinter(22),
    zZMCCmdTestPrint(23);

    private final int value;

    ZMCCmd(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this value; null when none has it. */
    public static ZMCCmd fromInteger(int value) {
        for (ZMCCmd e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
