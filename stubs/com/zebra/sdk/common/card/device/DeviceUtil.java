package com.zebra.sdk.common.card.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Device queries and operations of a card printer: identity, status, media, encoders, operator
 * panel, reset and firmware update.
 */
public interface DeviceUtil {

    AlarmInfo checkForAlarm();

    void clearOCPDisplay(boolean clearDisplay) throws ZebraCardException, SettingsException;

    CardCountInfo getCardCount() throws SettingsException;

    MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException;

    List<MediaInfo> getMediaInformation() throws SettingsException;

    OCPDisplayInfo getOCPDisplay() throws SettingsException;

    TransferType getPrintCapability() throws SettingsException;

    PrinterInfo getPrinterInformation();

    PrinterStatusInfo getPrinterStatus();

    Map<String, String> getSensorStates() throws SettingsException;

    Map<String, String> getSensorValues() throws SettingsException;

    SmartCardInfo getSmartCardConfiguration() throws ZebraCardException, SettingsException;

    Map<String, String> getSmartCardConfigurations() throws SettingsException;

    boolean hasLaminator();

    boolean hasMagneticEncoder();

    boolean hasSmartCardEncoder() throws SettingsException;

    void registerAlarmHandler(AlarmHandler alarmHandler);

    void reset() throws ZebraCardException;

    void setOCPDisplay(OCPDisplayInfo ocpDisplay) throws ZebraCardException, SettingsException;

    void updateFirmware(String fileName) throws ConnectionException, ZebraCardException, FileNotFoundException;

    void updateFirmware(String fileName, CardFirmwareUpdateHandler updateHandler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException;
}
