package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.TrackNumber;

import java.util.Map;

/**
 * Offsets of the magnetic encoder.
 */
public class MagneticEncoderOffsetInfo {
    public ParameterInfo xOffset;
    public Map<TrackNumber, ParameterInfo> startSentinel;
}
