package com.zebra.sdk.common.card.enumerations;

/**
 * Colour panels of a ribbon.
 */
public enum RibbonPanelType {
    Yellow,
    Magenta,
    Cyan,
    Black;
}
