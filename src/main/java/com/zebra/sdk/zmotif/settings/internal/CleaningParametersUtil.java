/*
 * Maps each cleaning path to the dotted name of its cleaning-threshold setting, so the cleaning
 * interval for that path can be read or written under that name.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.CleaningPath;

public class CleaningParametersUtil
{
    /**
     * A path with no case here leaves the result null, and a null path throws NullPointerException
     * at the switch.
     */
    public static String getCleaningParamKeyName(CleaningPath cleaningPath)
    {
        String intervalParamName = null;
        switch (cleaningPath)
        {
            case Feed:
                intervalParamName = "cleaning_thresholds.x_direction_card_path";
                break;

            case ATM:
                intervalParamName = "cleaning_thresholds.y_direction_card_path";
                break;

            case Transfer:
                intervalParamName = "cleaning_thresholds.transfer_rollers";
                break;

            case LaminatorCard:
                intervalParamName = "cleaning_thresholds.lam_x_direction_card_path";
                break;

            case LaminatorRollers:
                intervalParamName = "cleaning_thresholds.lam_heated_rollers";
                break;
        }
        return intervalParamName;
    }
}
