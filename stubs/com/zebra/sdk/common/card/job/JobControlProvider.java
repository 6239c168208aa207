package com.zebra.sdk.common.card.job;

import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes the settings applied to the next job (card type, destination, image and
 * magnetic encoding options).
 */
public interface JobControlProvider {

    Map<String, String> getAllJobSettingValues() throws SettingsException;

    Map<String, Setting> getAllJobSettings() throws SettingsException;

    String getJobSettingRange(String settingName) throws SettingsException;

    String getJobSettingType(String settingName) throws SettingsException;

    String getJobSettingValue(String settingName) throws SettingsException;

    Set<String> getJobSettings() throws SettingsException;

    Map<String, String> getJobSettingsValues(List<String> targetGroups) throws SettingsException;

    boolean isJobSettingReadOnly(String settingName) throws SettingsException;

    boolean isJobSettingValid(String settingName, String value) throws SettingsException;

    boolean isJobSettingWriteOnly(String settingName) throws SettingsException;

    void setJobSetting(String settingName, String value) throws SettingsException;

    void setJobSettings(Map<String, String> settings) throws SettingsException;
}
