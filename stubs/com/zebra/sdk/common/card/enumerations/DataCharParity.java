package com.zebra.sdk.common.card.enumerations;

/**
 * Character parity of magnetic track data.
 */
public enum DataCharParity {
    Odd,
    Even,
    None;
}
