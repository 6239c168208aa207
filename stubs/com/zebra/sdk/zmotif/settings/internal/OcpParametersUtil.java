package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.OCPSettings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Operator panel options of a ZMotif printer as the settings the settings helper writes.
 */
public class OcpParametersUtil
{
    /**
     * Builds the operator panel settings: LCD contrast and panel language. Fields without a value
     * are left out.
     */
    static public Map<String, String> buildOcpParametersMap(OCPSettings ocpSettings)
    {
        Map<String, String> map = new LinkedHashMap<>();

        if (ocpSettings.contrast != null && ocpSettings.contrast.value != null)
        {
            map.put("lcd_contrast", ocpSettings.contrast.value.toString());
        }
        if (ocpSettings.language != null)
        {
            map.put("ocp_language.name", ocpSettings.language.name());
        }

        return map;
    }
}
