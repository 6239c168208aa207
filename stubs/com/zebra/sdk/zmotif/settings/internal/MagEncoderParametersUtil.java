package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.TrackNumber;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Magnetic encoder offsets of a ZMotif printer as the settings the settings helper writes.
 */
public class MagEncoderParametersUtil
{
    /**
     * Builds the magnetic encoder offset settings: the card x offset and the start sentinel
     * correction of each track given. Offsets without a value are left out.
     */
    static public Map<String, String> buildMagOffsetsMap(MagneticEncoderOffsetInfo offsets)
    {
        Map<String, String> map = new LinkedHashMap<>();

        if (offsets.xOffset != null && offsets.xOffset.value != null)
        {
            map.put("mech_adjustments.card_mag_x_offset", offsets.xOffset.value.toString());
        }
        for (Map.Entry<TrackNumber, ParameterInfo> entry : offsets.startSentinel.entrySet())
        {
            if (entry.getValue() != null && entry.getValue().value != null)
            {
                map.put("mag_start_sentinel_corrections.track" + entry.getKey().getValue(), entry.getValue().value.toString());
            }
        }

        return map;
    }
}
