package com.zebra.sdk.common.card.containers;

/**
 * Status of one print job.
 */
public class JobStatusInfo {
    public String printStatus;
    public String cardPosition;
    public String magneticEncoding;
    public String contactSmartCard;
    public String contactlessSmartCard;
    public int copiesCompleted;
    public int copiesRequested;
    public boolean readyForNextJob;
    public AlarmInfo errorInfo;
    public AlarmInfo alarmInfo;
}
