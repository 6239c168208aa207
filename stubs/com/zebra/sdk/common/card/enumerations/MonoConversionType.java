package com.zebra.sdk.common.card.enumerations;

/**
 * How an image is converted to monochrome.
 */
public enum MonoConversionType {
    Text,
    Diffusion,
    Halftone,
    Barcode;
}
