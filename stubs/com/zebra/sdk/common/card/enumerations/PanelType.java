package com.zebra.sdk.common.card.enumerations;

/**
 * Ribbon panels and print layers.
 */
public enum PanelType {
    Helper,
    Cyan,
    Magenta,
    Yellow,
    KDye,
    UVFront,
    UVBack,
    Overlay,
    Inhibit,
    XResin,
    KResinFront,
    KResinBack;
}
