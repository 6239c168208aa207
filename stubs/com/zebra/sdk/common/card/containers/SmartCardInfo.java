package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.SmartCardEncoderType;

/**
 * Smart card encoders of a printer.
 */
public class SmartCardInfo {
    public SmartCardEncoderType contactEncoder;
    public SmartCardEncoderType contactlessEncoder;
    public String serialNumber;
}
