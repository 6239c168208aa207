package com.zebra.sdk.settings;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes the printer-wide settings.
 */
public interface SettingsProvider {

    Set<String> getAvailableSettings() throws SettingsException;

    Map<String, Setting> getAllSettings() throws SettingsException;

    Map<String, String> getAllSettingValues() throws SettingsException;

    String getSettingValue(String settingName) throws ConnectionException, ZebraIllegalArgumentException, SettingsException;

    Map<String, String> getSettingsValues(List<String> settingNames) throws ConnectionException, ZebraIllegalArgumentException, SettingsException;

    String getSettingRange(String settingName) throws SettingsException;

    String getSettingType(String settingName) throws SettingsException;

    boolean isSettingReadOnly(String settingName) throws SettingsException;

    boolean isSettingWriteOnly(String settingName) throws SettingsException;

    boolean isSettingValid(String settingName, String value) throws SettingsException;

    void setSetting(String settingName, String value) throws SettingsException;

    void setSettings(Map<String, String> settings) throws SettingsException;

    Map<String, String> processSettingsViaMap(Map<String, String> settings) throws ConnectionException, SettingsException;
}
