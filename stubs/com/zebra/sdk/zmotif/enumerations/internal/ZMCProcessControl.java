package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * Job control requests (JobControl subcommand).
 */
public enum ZMCProcessControl {
    zZMCAbortReject(0),
    zZMCAbortNoReject(1),
    zZMCRejectFromHome(2),
    zZMCReposContactCard(3),
    zZMCRFOnNoMove(4),
    zZMCRetry(5),
    zZMCEject(6),
    zZMCResume(7),
    zZMCResumeFromStandby(8);

    private final int value;

    ZMCProcessControl(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
