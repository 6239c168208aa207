/*
 * Maps each laminator offset type to the dotted name of the setting that holds it, used when
 * reading or writing a laminator offset.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;

public class LaminatorParametersUtil
{
    /**
     * Temperature and fine X offsets live under the top or bottom laminate group. Coarse X,
     * lamination speed, pass-through speed and patch length share the common group. A type with no
     * case returns null, and a null argument throws NullPointerException at the switch.
     */
    public static String getLaminatorOffsetKey(LaminatorOffsetType laminatorOffset)
    {
        String zmotifOffset = null;

        switch (laminatorOffset)
        {
            case BottomTemperature:
                zmotifOffset = "lamination.bottom_laminate.laminate_control.bot_temp_adjust";
                break;

            case BottomX:
                zmotifOffset = "lamination.bottom_laminate.laminate_control.bot_x_adj_fine_offset";
                break;

            case CoarseX:
                zmotifOffset = "lamination.laminate_common.coarse_x_offset";
                break;

            case LaminationSpeed:
                zmotifOffset = "lamination.laminate_common.speed_adjust";
                break;

            case PassThruSpeed:
                zmotifOffset = "lamination.laminate_common.passthru_speed_adj";
                break;

            case PatchLength:
                zmotifOffset = "lamination.laminate_common.patch_length_adj";
                break;

            case TopTemperature:
                zmotifOffset = "lamination.top_laminate.laminate_control.top_temp_adjust";
                break;

            case TopX:
                zmotifOffset = "lamination.top_laminate.laminate_control.top_x_adj_fine_offset";
                break;
        }

        return zmotifOffset;
    }
}
