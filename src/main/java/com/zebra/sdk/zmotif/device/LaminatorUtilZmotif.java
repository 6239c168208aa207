/*
 * Declares the laminator operations of a card printer: calibrating the laminator, reading its card
 * count, information, odometer values, sensor states and values, and status, and restoring its
 * default configuration.
 */
package com.zebra.sdk.zmotif.device;

import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

import java.util.Map;

public interface LaminatorUtilZmotif {

    /**
     * Calibration and configuration restore return nothing; any failure is reported only as an
     * exception.
     */
    void calibrateLaminate() throws ZebraCardException, SettingsException;

    LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException, SettingsException;

    LaminatorInfo getLaminatorInformation() throws ZebraCardException;

    /**
     * Odometer values, sensor states and sensor values each come back as a string-keyed map of
     * string values.
     */
    Map<String, String> getLaminatorOdometerValues() throws ZebraCardException, SettingsException;

    Map<String, String> getLaminatorSensorStates() throws ZebraCardException, SettingsException;

    Map<String, String> getLaminatorSensorValues() throws ZebraCardException, SettingsException;

    String getLaminatorStatus() throws ZebraCardException;

    void restoreLaminatorDefaultConfiguration() throws ZebraCardException, SettingsException;

}
