package com.zebra.sdk.common.card.enumerations;

/**
 * Custom card type slots of a printer.
 */
public enum CustomCard {
    Custom1,
    Custom2;
}
