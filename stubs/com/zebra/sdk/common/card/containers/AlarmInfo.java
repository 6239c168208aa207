package com.zebra.sdk.common.card.containers;

/**
 * A printer alarm or error: its code (0 = none) and description.
 */
public class AlarmInfo {
    public int value;
    public String description;
}
