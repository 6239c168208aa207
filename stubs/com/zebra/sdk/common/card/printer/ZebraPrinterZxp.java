package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * A ZXP card printer with its family's helpers (job control and settings utilities).
 */
public interface ZebraPrinterZxp {

    void cancel(int jobID) throws ZebraCardException;

    AlarmInfo checkForAlarm();

    void clearOCPDisplay(boolean remove) throws ZebraCardException, SettingsException;

    void destroy();

    void ejectCard() throws ZebraCardException;

    Map<String, String> getAllJobSettingValues() throws SettingsException;

    Map<String, Setting> getAllJobSettings() throws SettingsException;

    Map<String, String> getAllSettingValues() throws SettingsException;

    Map<String, Setting> getAllSettings() throws SettingsException;

    Set<String> getAvailableSettings() throws SettingsException;

    CardCountInfo getCardCount() throws SettingsException;

    Connection getConnection();

    List<JobStatus> getJobList() throws ZebraCardException;

    String getJobSettingRange(String setting) throws SettingsException;

    String getJobSettingType(String setting) throws SettingsException;

    String getJobSettingValue(String setting) throws SettingsException;

    Set<String> getJobSettings() throws SettingsException;

    Map<String, String> getJobSettingsValues(List<String> aSettings) throws SettingsException;

    JobStatusInfo getJobStatus(int jobID) throws ZebraCardException;

    MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException;

    List<MediaInfo> getMediaInformation() throws SettingsException;

    OCPDisplayInfo getOCPDisplay() throws SettingsException;

    TransferType getPrintCapability() throws SettingsException;

    PrinterInfo getPrinterInformation();

    PrinterStatusInfo getPrinterStatus();

    Map<String, String> getSensorStates() throws SettingsException;

    Map<String, String> getSensorValues() throws SettingsException;

    String getSettingRange(String setting) throws SettingsException;

    String getSettingType(String setting) throws SettingsException;

    String getSettingValue(String setting) throws ConnectionException, ZebraIllegalArgumentException, SettingsException;

    Map<String, String> getSettingsValues(List<String> aSettings) throws ConnectionException, ZebraIllegalArgumentException, SettingsException;

    SmartCardInfo getSmartCardConfiguration() throws ZebraCardException, SettingsException;

    Map<String, String> getSmartCardConfigurations() throws SettingsException;

    boolean hasLaminator();

    boolean hasMagneticEncoder();

    boolean hasSmartCardEncoder() throws SettingsException;

    boolean isJobSettingReadOnly(String setting) throws SettingsException;

    boolean isJobSettingValid(String setting, String value) throws SettingsException;

    boolean isJobSettingWriteOnly(String setting) throws SettingsException;

    boolean isSettingReadOnly(String setting) throws SettingsException;

    boolean isSettingValid(String setting, String value) throws SettingsException;

    boolean isSettingWriteOnly(String setting) throws SettingsException;

    JobControlHelperUtilZxp jobControlHelper();

    int magEncode(int jobID, String track1Data, String track2Data, String track3Data) throws ZebraCardException, SettingsException;

    int positionCard() throws ZebraCardException, SettingsException;

    int print(int aOverlayType, List<GraphicsInfo> aGraphicsInfoList) throws ZebraCardException, SettingsException;

    int printAndMagEncode(int aOverlayType, List<GraphicsInfo> aGraphicsInfoList, String track1Data, String track2Data, String track3Data) throws ZebraCardException, SettingsException;

    int printTemplate(int dataSourceType, TemplateJob templateJob) throws ZebraCardException, SettingsException;

    Map<String, String> processSettingsViaMap(Map<String, String> aSettings) throws ConnectionException, SettingsException;

    MagTrackData readMagData(EnumSet<DataSource> tracks) throws ZebraCardException, SettingsException, TimeoutException;

    MagTrackData readMagData(EnumSet<DataSource> tracks, boolean applyISOStandards) throws ZebraCardException, SettingsException, TimeoutException;

    void registerAlarmHandler(AlarmHandler aHandler);

    void reprint(int jobID) throws ZebraCardException;

    void reset() throws ZebraCardException;

    void resume() throws ZebraCardException;

    void setConnection(Connection connection);

    void setGraphics(ZebraGraphicsI zebraGraphics);

    void setJobSetting(String setting, String value) throws SettingsException;

    void setJobSettings(Map<String, String> aSettings) throws SettingsException;

    void setOCPDisplay(OCPDisplayInfo miniDisplay) throws ZebraCardException, SettingsException;

    void setSetting(String setting, String value) throws SettingsException;

    void setSettings(Map<String, String> aSettings) throws SettingsException;

    SettingsHelperUtilZxp settingsHelper();

    int smartCardEncode(int jobID) throws ZebraCardException, SettingsException;

    void updateFirmware(String absoluteFilePath) throws ConnectionException, ZebraCardException, FileNotFoundException;

    void updateFirmware(String absoluteFilePath, CardFirmwareUpdateHandler handler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException;
}
