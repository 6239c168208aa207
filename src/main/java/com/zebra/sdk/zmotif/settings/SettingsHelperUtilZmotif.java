package com.zebra.sdk.zmotif.settings;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.OCPSettings;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CapabilitiesType;
import com.zebra.sdk.common.card.enumerations.CleaningPath;
import com.zebra.sdk.common.card.enumerations.CustomCard;
import com.zebra.sdk.common.card.enumerations.ErrorControlLevel;
import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.common.card.enumerations.PanelType;
import com.zebra.sdk.common.card.enumerations.Timeout;
import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

import java.util.Map;

/**
 * Class to contain helpers for using of the Zmotif settings commands.
 */
public interface SettingsHelperUtilZmotif
{
    /**
     * Downloads the user defined parameters corresponding to the criteria specified within the capability parameter.
     * This method is useful for users that want a specialized/subset of the configuration parameters and associated values.
     * If options to download all settings and associated values are desired use the {@link #getConfiguration()} method.
     * @param capability the CapabilitiesType indicating the desired capability criteria.
     * @return string containing serialized XML data.
     */
    String getCapabilities(CapabilitiesType capability);

    /**
     * Downloads the printer configuration.
     * This configuration contains all the settings and capabilities for the printer
     * @return string containing serialized XML data.
     */
    String  getConfiguration();

    /**
     * Downloads and sets a new user defined configuration onto the remote device
     * @param configuration the configuration to set.
     * @throws ZebraCardException Thrown if the given card configuration is invalid.
     * @throws SettingsException Thrown if the settings are not valid.
     */
    void setConfiguration(String configuration) throws ZebraCardException, SettingsException;

    /**
     * Gets the active LUT table from the remote printer.
     * @return A CalibrationTable indicating the currently active LUT table.
     * @throws ConnectionException Thrown on any error communicating the command.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    CalibrationTable getActiveLUTTable() throws ConnectionException, SettingsException;

    /**
     * Sets the active LUT table for the remote printer
     * @param table the CalibrationTable data to active.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setActiveLUTTable(CalibrationTable table) throws SettingsException;

    /**
     * Gets the settings' description of the LUT tables on the remote printer.
     * @return A map of calibration name and description.
     * @throws ConnectionException Thrown on any error communicating the command.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    Map<CalibrationTable, String> getCalibrationTableNames() throws ConnectionException, SettingsException;

    /**
     * Loads the specified calibration table onto the printer.
     * @param data The previously retrieved calibration contents returned by getCalibrationTableData().
     * @see #getCalibrationTableData(CalibrationTable)
     * @throws ZebraCardException Thrown if the given card configuration is invalid.
     */
    void loadCalibrationTableData(String data) throws ZebraCardException;

    /**
     * Gets the specified calibration table data stored on the printer.
     * @param calibrationTable The desired calibration table to be retrieved.
     * @return A string containing the requested table's configuration data.
     * @throws ZebraCardException Thrown if the given card configuration is invalid.
     */
    String getCalibrationTableData(CalibrationTable calibrationTable) throws ZebraCardException;

    /**
     * Gets the head resistance from the remote printer
     * @return A ParameterInfo object that contains the head resistance, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getHeadResistance() throws SettingsException;

    /**
     * Sets the head resistance for the remote printer
     * @param value The head resistance to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setHeadResistance(int value) throws SettingsException;

    /**
     * Gets the panel power level of the specified panel.
     * @param panel A PanelType containing the panel name to retrieve the power from.
     * @return A ParameterInfo object that contains the panel power level, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getPanelPowerLevel(PanelType panel) throws SettingsException;

    /**
     * Sets the panel power level for the specified panel.
     * @param panel A PanelType containing the panel name.
     * @param powerLevel The power level to set for the specified panel.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setPanelPowerLevel(PanelType panel, byte powerLevel) throws SettingsException;

    /**
     * Gets the laminator offset of the specified offset type.
     * @param laminatorOffsetType A LaminatorOffsetType containing the laminator adjustment button name to retrieve the laminator offset value from.
     * @return A ParameterInfo object that contains the laminator offset, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getLaminatorOffset(LaminatorOffsetType laminatorOffsetType) throws SettingsException;

    /**
     * Sets the laminator offset for the specified LaminatorOffsetType.
     * @param offset The laminator offset to set.
     * @param laminatorOffset The LaminatorOffsetType name of the offset to be set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setLaminatorOffset(LaminatorOffsetType laminatorOffset, int offset) throws SettingsException;

    /**
     * Gets the cleaning threshold revolutions for the specified cleaning path.
     * @param cleaningPath A CleaningPath containing the cleaning path to retrieve the revolutions threshold for.
     * @return A ParameterInfo object that contains the revolutions threshold, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getCleaningInterval(CleaningPath cleaningPath) throws SettingsException;

    /**
     * Sets the cleaning threshold revolutions for the specified CleaningPath.
     * @param cleaningPath A CleaningPath containing the cleaning path to be modified.
     * @param revolutionsThreshold The number of revolutions for a threshold warning message.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setCleaningInterval(CleaningPath cleaningPath, int revolutionsThreshold) throws SettingsException;

    /**
     * Gets the clean warning threshold from the remote printer
     * @return A ParameterInfo object that contains the clean warning threshold, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getCleanWarningThreshold() throws SettingsException;

    /**
     * Sets the clean warning threshold for the remote printer
     * @param value The clean warning threshold to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setCleanWarningThreshold(int value) throws SettingsException;

    /**
     * Gets the transfer temperature offset of the specified TransferTemperatureType
     * @param transferTemperatureType The TransferTemperatureType name of the desired transfer temperature offset.
     * @return A ParameterInfo object that contains the transfer temperature offset, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getTransferTemperatureOffset(TransferTemperatureType transferTemperatureType) throws SettingsException;

    /**
     * Sets the transfer temperature offset for the specified TransferTemperatureType.
     * @param transferTemperatureType The TransferTemperatureType name of the offset to be set.
     * @param offset The transfer temperature offset to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setTransferTemperatureOffset(TransferTemperatureType transferTemperatureType, int offset) throws SettingsException;

    /**
     * Gets the current image transfer type of the printer.
     * @return A TransferType indicating the currently set transfer type.
     * @throws ConnectionException Thrown on any error communicating the command.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    TransferType getImageTransferType() throws ConnectionException, SettingsException;

    /**
     * Gets the current magnetic encoder offsets.
     * @throws ZebraCardException Thrown if failed to retrieve the Magnetic Encoder Offsets
     * @return A MagneticEncoderOffsetInfo object that contains the magnetic encoder offsets.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws ZebraCardException, SettingsException;

    /**
     * Sets the magnetic encoder offsets.
     * @param magneticEncoderOffsets The MagneticEncoderOffsets object containing the offsets that helps to identify where the card information resides.
     * @throws ZebraCardException   Thrown if the card is present but fails to set the options.
     */
    void setMagneticEncoderOffsets(MagneticEncoderOffsetInfo magneticEncoderOffsets) throws ZebraCardException;

    /**
     * Gets the error control level for the remote printer.
     * @return An ErrorControlLevel indicating the currently set error control level.
     * @throws ConnectionException Thrown on any error communicating the command.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ErrorControlLevel getErrorControlLevel() throws ConnectionException, SettingsException;

    /**
     * Sets the error control level for the remote printer
     * @param errorControlLevel The error control level to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setErrorControlLevel(ErrorControlLevel errorControlLevel) throws SettingsException;

    /**
     * Gets the standby timeout for the remote printer.
     * @return A Timeout indicating the currently set standby timeout.
     * @throws ConnectionException Thrown on any error communicating the command.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    Timeout getStandbyTimeout() throws ConnectionException, SettingsException;

    /**
     * Sets the standby timeout for the remote printer
     * @param timeout The standby timeout to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setStandbyTimeout(Timeout timeout) throws SettingsException;

    /**
     * Gets the current smart card offset of the specified card type.
     * @param cardtype a card type
     * @return A ParameterInfo object that contains the smart card offset, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getContactlessSmartCardOffset(String cardtype) throws SettingsException;

    /**
     * Sets the smart card offset for the specified card type in card setting
     * @param cardtype the card type name
     * @param offset The smart card offset to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setContactlessSmartCardOffset(String cardtype, int offset) throws SettingsException;

    /**
     * Gets the current smart card offset of the currently loaded card type.
     * @return A ParameterInfo object that contains the smart card offset, detailed description and metadata where applicable.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    ParameterInfo getSmartCardOffset() throws SettingsException;

    /**
     * Sets the smart card offset of the currently loaded card type.
     * @param offset The smart card offset to set.
     * @throws SettingsException Thrown on any error relating to the returned values.
     */
    void setSmartCardOffset(int offset) throws SettingsException;

    /**
     * Gets the currently loaded OCP settings.
     * @return An OCPSettings object that contains the retrieved OCP settings. Any fields not supported by the remote device will be null.
     * @throws SettingsException    Thrown if the device does not support any of the OCP Settings.
     */
    OCPSettings getOCPParameters() throws SettingsException;

    /**
     * Sets the OCP parameters on the remote device.
     * @param settings  An OCPSettings object with all fields initialized appropriate.
     * @throws ZebraCardException   Thrown if the card is present but fails to set the options.
     * @throws SettingsException    Thrown if the device does not support any of the OCP Settings.
     */
    void setOCPParameters(OCPSettings settings) throws ZebraCardException, SettingsException;

    /**
     * Requests the currently set parameters for ethernet network functionality.
     * Any fields not supported by the remote device will be null.
     * @return  If the request is successful, then a NetworkInfo object is returned containing the currently set network settings. On solid failure an exception will be thrown.
     * @throws SettingsException    Thrown on any error relating to the returned values.
     */
    NetworkInfo getNetworkParameters() throws SettingsException;

    /**
     * Requests the wireless information regarding desired parameters.
     * @return  If the request is successful, then a WirelessNetworkInfo object is returned containing the current wireless settings. On solid failure an exception will be thrown.
     * @throws SettingsException    Thrown if any of the responses from the device are invalid.
     */
    WirelessNetworkInfo getWirelessParameters() throws SettingsException;

    /**
     * Sets the network parameters on the remote device.
     * @param networkParameters a NetworkInfo object with configuration fields to be set.
     * @throws ZebraCardException   Thrown if the card is present but fails to set the options.
     * @throws SettingsException    Thrown on any error relating to the settings.
     */
    void setNetworkParameters(NetworkInfo networkParameters) throws ZebraCardException, SettingsException;

    /**
     * Sets the wireless parameters on the remote device.
     * @param wlInfo a WirelessNetworkInfo object with configuration fields to be set.
     * @throws ZebraCardException   Thrown if the card is present but fails to set the options.
     * @throws SettingsException    Thrown on any error relating to the settings.
     */
    void setWirelessParameters(WirelessNetworkInfo wlInfo) throws ZebraCardException, SettingsException;

    /**
     * Gets the custom card configuration of the currently loaded card type.
     * @param cardModifier CustomCard modifiers
     * @return A CardTypeInfo object that contains the retrieved custom card settings. Any fields not supported by the remote device will be null.
     * @throws SettingsException    Thrown if any of the responses from the device are invalid.
     */
    CardTypeInfo getCustomCardConfiguration(CustomCard cardModifier) throws SettingsException;

    /**
     * Sets the custom card configuration.
     * @param customCard    A CardTypeInfo object with all values initialized appropriate.
     * @throws ZebraCardException   Thrown if the card is present but fails to set the options.
     * @throws SettingsException    Thrown on any error relating to the settings.
     */
    void setCustomCardConfiguration(CardTypeInfo customCard) throws ZebraCardException, SettingsException;
}
