package com.zebra.sdk.common.card.containers;

/**
 * Laminator identity.
 */
public class LaminatorInfo {
    public String serialNumber;
    public String firmwareVersion;
    public String mediaVersion;
}
