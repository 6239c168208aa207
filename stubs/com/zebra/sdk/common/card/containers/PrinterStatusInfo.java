package com.zebra.sdk.common.card.containers;

/**
 * General printer status: state, error, alarm and job counters.
 */
public class PrinterStatusInfo {
    public String status;
    public AlarmInfo errorInfo;
    public AlarmInfo alarmInfo;
    public int jobsPending;
    public int jobsActive;
    public int jobsComplete;
    public int jobErrors;
    public int jobsTotal;
    public int nextJobID;
}
