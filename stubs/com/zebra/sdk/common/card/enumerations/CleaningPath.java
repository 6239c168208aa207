package com.zebra.sdk.common.card.enumerations;

/**
 * Cleaning path of a printer.
 */
public enum CleaningPath {
    Feed,
    ATM,
    Transfer,
    LaminatorCard,
    LaminatorRollers;
}
