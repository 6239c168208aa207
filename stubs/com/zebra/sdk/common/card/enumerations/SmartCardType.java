package com.zebra.sdk.common.card.enumerations;

/**
 * Smart card kinds.
 */
public enum SmartCardType {
    None,
    Contact,
    Contactless,
    Contactless_UHF,
    Other;
}
