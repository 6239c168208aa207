package com.zebra.sdk.common.card.enumerations;

/**
 * Smart card encoder kinds.
 */
public enum SmartCardEncoderType {
    Unknown,
    InternalContact,
    ExternalContact;
}
