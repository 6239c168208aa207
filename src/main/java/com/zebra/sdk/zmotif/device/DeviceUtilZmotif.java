/*
 * Declares the device-level operations of a card printer: clearing the current error and the
 * reject bin counter, reading card types, memory, logs and wireless status, reporting the barcode
 * reader and security flags, resetting the network, resuming from standby and scanning for
 * wireless access points. Each call in ZmotifDeviceUtilImpl opens and closes the connection
 * itself, so callers need no setup order.
 */
package com.zebra.sdk.zmotif.device;

import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.Map;

public interface DeviceUtilZmotif {

    AlarmInfo clearError() throws ZebraCardException;

    void clearRejectBinCounter() throws ZebraCardException, SettingsException;

    List<String> getAvailableCardTypes() throws SettingsException;

    MemoryInfo getAvailableMemory() throws SettingsException;

    CardTypeInfo getCardTypeInformation(String cardType) throws ZebraCardException, SettingsException;

    String getLog(LogType logType, boolean clearPersistentLog) throws ZebraCardException;

    Map<String, String> getWirelessRadioStatus() throws ZebraCardException, SettingsException;

    Map<String, String> getWirelessStatus() throws ZebraCardException, SettingsException;

    /**
     * The implementation returns this flag straight from the helper's query. It declares no
     * checked exceptions, unlike most other operations here.
     */
    boolean hasBarcodeReader();

    boolean isEncryptionEnabled();

    boolean isHostAuthenticationEnabled();

    void resetNetwork() throws ZebraCardException;

    void resumeFromStandby() throws ZebraCardException;

    /**
     * The implementation places timeoutSeconds in the scan command and also passes it to the
     * parser that reads the access points.
     */
    List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutSeconds) throws ZebraCardException, SettingsException;

}
