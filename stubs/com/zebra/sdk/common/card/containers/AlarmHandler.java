package com.zebra.sdk.common.card.containers;

/**
 * Receives the alarms the printer reports in its replies.
 */
public interface AlarmHandler {

    void AlarmEvent(AlarmInfo alarmInfo);
}
