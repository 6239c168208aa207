package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Card printer models the graphics code distinguishes.
 */
public enum PrinterModel {
    ZXPSeries1,
    ZXPSeries3,
    ZXPSeries7,
    ZXPSeries8,
    ZXPSeries9,
    ZC100,
    ZC300;
}
