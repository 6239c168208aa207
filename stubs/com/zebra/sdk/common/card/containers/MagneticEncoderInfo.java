package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MagEncoderType;

/**
 * Magnetic encoder of a printer.
 */
public class MagneticEncoderInfo {
    public MagEncoderType headType;
    public CardSide stripeLocation;
}
