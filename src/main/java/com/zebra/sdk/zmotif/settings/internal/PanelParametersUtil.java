/*
 * Maps each print panel type to the dotted name of its user power adjustment setting, used to read
 * or set that panel's power level.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.PanelType;

public class PanelParametersUtil
{
    /**
     * All names share the imaging_parameters.user_power_adjustments prefix and differ only in the
     * panel part. Some panel parts use hyphens, such as k-dye and x-resin, while others use
     * underscores, so names must be copied exactly. A panel with no case returns null, and a null
     * panel throws NullPointerException at the switch.
     */
    public static String getPanelPowerLevelKey(PanelType panel)
    {
        String panelName = null;
        switch (panel)
        {

            case Helper:
                panelName = "imaging_parameters.user_power_adjustments.helper";
                break;

            case Cyan:
                panelName = "imaging_parameters.user_power_adjustments.cyan";
                break;

            case Magenta:
                panelName = "imaging_parameters.user_power_adjustments.magenta";
                break;

            case Yellow:
                panelName = "imaging_parameters.user_power_adjustments.yellow";
                break;

            case KDye:
                panelName = "imaging_parameters.user_power_adjustments.k-dye";
                break;

            case UVFront:
                panelName = "imaging_parameters.user_power_adjustments.uv_front";
                break;

            case UVBack:
                panelName = "imaging_parameters.user_power_adjustments.uv_back";
                break;

            case Overlay:
                panelName = "imaging_parameters.user_power_adjustments.overlay";
                break;

            case Inhibit:
                panelName = "imaging_parameters.user_power_adjustments.inhibit";
                break;

            case XResin:
                panelName = "imaging_parameters.user_power_adjustments.x-resin";
                break;

            case KResinFront:
                panelName = "imaging_parameters.user_power_adjustments.k-resin_front";
                break;

            case KResinBack:
                panelName = "imaging_parameters.user_power_adjustments.k-resin_back";
                break;
        }
        return panelName;
    }
}
