/*
 * Converts a custom card description between a CardTypeInfo object and flat setting names, each
 * prefixed by the caller's number. buildCustomCardSettingsMap runs the four build helpers in turn
 * to produce name-to-text pairs, and it leaves out any field that is null or empty.
 * populateCustomCardInfo goes the other way: it reads a map of settings and fills only the groups
 * whose marker setting is present. Both directions use the same setting names and the "yes"/"no"
 * text for flags, so a value written by one is read back by the other.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.LaminatorAdjustments;
import com.zebra.sdk.common.card.containers.TransferSpeeds;
import com.zebra.sdk.common.card.containers.TransferTemps;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CustomCardUtil
{
    /**
     * Writes up to three laminator adjustment values as whole-number text. Each adjustment is
     * skipped when it or its value is null, and the whole group is skipped when
     * laminatorAdjustments is null. A value that is not an Integer fails the cast with
     * ClassCastException.
     */
    public static void buildCustomCardLaminatorAdj(String number, CardTypeInfo customCard, Map<String, String> settingsMap)
    {
        if (customCard.laminatorAdjustments != null)
        {
            if (customCard.laminatorAdjustments.topTemp != null && customCard.laminatorAdjustments.topTemp.value != null)
            {
                // The number is joined to the name with no separator, so any separator must
                // already be part of number.
                settingsMap.put(number + "laminator_adjustments.top_temp_adjust", Integer.toString((Integer) customCard.laminatorAdjustments.topTemp.value));
            }

            if (customCard.laminatorAdjustments.bottomTemp != null && customCard.laminatorAdjustments.bottomTemp.value != null)
            {
                settingsMap.put(number + "laminator_adjustments.bot_temp_adjust", Integer.toString((Integer) customCard.laminatorAdjustments.bottomTemp.value));
            }

            if (customCard.laminatorAdjustments.speed != null && customCard.laminatorAdjustments.speed.value != null)
            {
                settingsMap.put(number + "laminator_adjustments.speed_adjust", Integer.toString((Integer) customCard.laminatorAdjustments.speed.value));
            }
        }
    }

    /**
     * Builds the full set of values to send for one custom card. A LinkedHashMap keeps insertion
     * order, so iteration follows the call order below: information first, then transfer
     * temperatures, transfer speeds and laminator adjustments. A CardTypeInfo with every field
     * null yields an empty map.
     */
    public static Map<String, String> buildCustomCardSettingsMap(String number, CardTypeInfo customCard)
    {
        Map<String, String> settingsMap = new LinkedHashMap<>();

        // Information
        buildCustomCardTypeInfo(number, customCard, settingsMap);
        // Transfer Temps
        buildCustomCardTransferTemps(number, customCard, settingsMap);
        // Transfer Speeds
        buildCustomCardTransferSpeeds(number, customCard, settingsMap);
        // Laminator Adjustments
        buildCustomCardLaminatorAdj(number, customCard, settingsMap);

        return settingsMap;
    }

    /**
     * Writes up to eight transfer speeds, covering single and double passes with and without UV,
     * each as text with exactly two decimals. Null groups or values are skipped, and each value
     * must be a Double for the cast to succeed.
     */
    public static void buildCustomCardTransferSpeeds(String number, CardTypeInfo customCard, Map<String, String> settingsMap)
    {
        if (customCard.transferSpeeds != null)
        {
            if (customCard.transferSpeeds.inputSingle != null && customCard.transferSpeeds.inputSingle.value != null)
            {
                // Locale.US fixes the decimal separator as a period whatever the default locale
                // is, so 1.5 always becomes "1.50" and never "1,50".
                settingsMap.put(number + "transfer_speeds.input_single", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.inputSingle.value));
            }

            if (customCard.transferSpeeds.outputSingle != null && customCard.transferSpeeds.outputSingle.value != null)
            {
                settingsMap.put(number + "transfer_speeds.output_single", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.outputSingle.value));
            }

            if (customCard.transferSpeeds.inputDouble != null && customCard.transferSpeeds.inputDouble.value != null)
            {
                settingsMap.put(number + "transfer_speeds.input_double", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.inputDouble.value));
            }

            if (customCard.transferSpeeds.outputDouble != null && customCard.transferSpeeds.outputDouble.value != null)
            {
                settingsMap.put(number + "transfer_speeds.output_double", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.outputDouble.value));
            }

            if (customCard.transferSpeeds.inputSingleUV != null && customCard.transferSpeeds.inputSingleUV.value != null)
            {
                settingsMap.put(number + "transfer_speeds.input_single_uv", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.inputSingleUV.value));
            }

            if (customCard.transferSpeeds.outputSingleUV != null && customCard.transferSpeeds.outputSingleUV.value != null)
            {
                settingsMap.put(number + "transfer_speeds.output_single_uv", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.outputSingleUV.value));
            }

            if (customCard.transferSpeeds.inputDoubleUV != null && customCard.transferSpeeds.inputDoubleUV.value != null)
            {
                settingsMap.put(number + "transfer_speeds.input_double_uv", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.inputDoubleUV.value));
            }

            if (customCard.transferSpeeds.outputDoubleUV != null && customCard.transferSpeeds.outputDoubleUV.value != null)
            {
                settingsMap.put(number + "transfer_speeds.output_double_uv", String.format(Locale.US, "%.2f", (Double) customCard.transferSpeeds.outputDoubleUV.value));
            }
        }
    }

    /**
     * Writes the four transfer temperatures, top and bottom for single and double passes, as
     * whole-number text. The setting names shorten bottom to "bot". Nulls are skipped as in the
     * other helpers, and values must be Integers.
     */
    public static void buildCustomCardTransferTemps(String number, CardTypeInfo customCard, Map<String, String> settingsMap)
    {
        if (customCard.transferTemps != null)
        {
            if (customCard.transferTemps.topSingle != null && customCard.transferTemps.topSingle.value != null)
            {
                settingsMap.put(number + "transfer_temps.top_single", Integer.toString((Integer)customCard.transferTemps.topSingle.value));
            }

            if (customCard.transferTemps.bottomSingle != null && customCard.transferTemps.bottomSingle.value != null)
            {
                settingsMap.put(number + "transfer_temps.bot_single", Integer.toString((Integer)customCard.transferTemps.bottomSingle.value));
            }

            if (customCard.transferTemps.topDouble != null && customCard.transferTemps.topDouble.value != null)
            {
                settingsMap.put(number + "transfer_temps.top_double", Integer.toString((Integer)customCard.transferTemps.topDouble.value));
            }

            if (customCard.transferTemps.bottomDouble != null && customCard.transferTemps.bottomDouble.value != null)
            {
                settingsMap.put(number + "transfer_temps.bot_double", Integer.toString((Integer)customCard.transferTemps.bottomDouble.value));
            }
        }
    }

    /**
     * Writes the card's descriptive fields. Text fields are skipped when null or empty, so a blank
     * description is never sent. Flags become "yes" or "no", and thickness uses Byte.toString, so
     * 30 gives "30". Type and part number are read by populateCustomCardInfo but never written
     * here.
     */
    public static void buildCustomCardTypeInfo(String number, CardTypeInfo customCard, Map<String, String> settingsMap)
    {
        if (customCard.description != null && !customCard.description.isEmpty())
        {
            settingsMap.put(number + "information.description", customCard.description);
        }

        if (customCard.thickness != null)
        {
            settingsMap.put(number + "information.thickness", Byte.toString(customCard.thickness));
        }

        if (customCard.magStripe != null)
        {
            settingsMap.put(number + "information.mag_stripe", customCard.magStripe ? "yes" : "no");
        }

        if (customCard.coercivity != null && !customCard.coercivity.isEmpty())
        {
            settingsMap.put(number + "information.coercivity", customCard.coercivity);
        }

        if (customCard.contactEncode != null)
        {
            settingsMap.put(number + "information.contact_encode", customCard.contactEncode ? "yes" : "no");
        }

        if (customCard.contactlessEncode != null)
        {
            settingsMap.put(number + "information.non_contact_encode", customCard.contactlessEncode ? "yes" : "no");
        }
    }

    /**
     * Reads one card's settings back into a new CardTypeInfo. Each group is filled only when its
     * first setting name exists in allSettings. A group that is not filled stays unset, so callers
     * can tell an unreported group from one with values.
     */
    public static CardTypeInfo populateCustomCardInfo(Map<String, Setting> allSettings, String number)
    {
        CardTypeInfo customCard = new CardTypeInfo();
        // Information
        if (allSettings.containsKey(number + "information.type"))
        {
            customCard.coercivity = allSettings.get(number + "information.coercivity").getValue();
            // A flag is true only for the exact text "yes"; "no", "Yes" or any other value reads
            // as false.
            customCard.contactEncode = allSettings.get(number + "information.contact_encode").getValue().equals("yes");
            customCard.contactlessEncode = allSettings.get(number + "information.non_contact_encode").getValue().equals("yes");
            customCard.description = allSettings.get(number + "information.description").getValue();
            customCard.magStripe = allSettings.get(number + "information.mag_stripe").getValue().equals("yes");
            // Byte.parseByte accepts only -128 to 127, and text outside that range or text that is
            // not numeric throws NumberFormatException.
            customCard.thickness = Byte.parseByte(allSettings.get(number + "information.thickness").getValue());
            customCard.type = Byte.parseByte(allSettings.get(number + "information.type").getValue());

            // The part number is optional and checked on its own, so partNumber stays unset when
            // the map lacks it.
            if (allSettings.containsKey(number + "information.zebra_part_number"))
            {
                customCard.partNumber = allSettings.get(number + "information.zebra_part_number").getValue();
            }
        }

        // Transfer Temps
        if (allSettings.containsKey(number + "transfer_temps.top_single"))
        {
            // Only the top-single name is checked. The other three temperatures are looked up as
            // they come, so any missing one reaches settingToParameterInfo as null.
            customCard.transferTemps = new TransferTemps();
            customCard.transferTemps.topSingle = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_temps.top_single"));
            customCard.transferTemps.bottomSingle = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_temps.bot_single"));
            customCard.transferTemps.topDouble = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_temps.top_double"));
            customCard.transferTemps.bottomDouble = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_temps.bot_double"));
        }

        // Transfer Speeds
        if (allSettings.containsKey(number + "transfer_speeds.input_single"))
        {
            // This group is gated on the input-single speed alone, and all eight speeds are then
            // converted from their settings.
            customCard.transferSpeeds = new TransferSpeeds();
            customCard.transferSpeeds.inputSingle = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.input_single"));
            customCard.transferSpeeds.outputSingle = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.output_single"));
            customCard.transferSpeeds.inputDouble = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.input_double"));
            customCard.transferSpeeds.outputDouble = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.output_double"));
            customCard.transferSpeeds.inputSingleUV = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.input_single_uv"));
            customCard.transferSpeeds.outputSingleUV = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.output_single_uv"));
            customCard.transferSpeeds.inputDoubleUV = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.input_double_uv"));
            customCard.transferSpeeds.outputDoubleUV = Utilities.settingToParameterInfo(allSettings.get(number + "transfer_speeds.output_double_uv"));
        }

        // Laminator Adjustments
        if (allSettings.containsKey(number + "laminator_adjustments.top_temp_adjust"))
        {
            // This group is gated on the top temperature adjustment, and bottom temperature and
            // speed are read under the same assumption.
            customCard.laminatorAdjustments = new LaminatorAdjustments();
            customCard.laminatorAdjustments.topTemp = Utilities.settingToParameterInfo(allSettings.get(number + "laminator_adjustments.top_temp_adjust"));
            customCard.laminatorAdjustments.bottomTemp = Utilities.settingToParameterInfo(allSettings.get(number + "laminator_adjustments.bot_temp_adjust"));
            customCard.laminatorAdjustments.speed = Utilities.settingToParameterInfo(allSettings.get(number + "laminator_adjustments.speed_adjust"));
        }

        // Returns a CardTypeInfo even when no setting matched, in which case nothing beyond what
        // the constructor set is filled.
        return customCard;
    }
}
