/*
 * Maps each transfer temperature type to the dotted name of its temperature offset setting.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;

public class TransferParametersUtil
{
    /**
     * Names follow the pattern top or bot, then single or double, then _offset. A type with no
     * case returns null, and a null argument throws NullPointerException at the switch.
     */
    public static String getTransferTemperatureOffsetKey(TransferTemperatureType transferTemperatureType)
    {
        String paramName = null;
        switch (transferTemperatureType)
        {
            case TopSingle:
                paramName = "transfer_settings.transfer_temps.top_single_offset";
                break;

            case BottomSingle:
                paramName = "transfer_settings.transfer_temps.bot_single_offset";
                break;

            case TopDouble:
                paramName = "transfer_settings.transfer_temps.top_double_offset";
                break;

            case BottomDouble:
                paramName = "transfer_settings.transfer_temps.bot_double_offset";
                break;
        }
        return paramName;
    }
}
