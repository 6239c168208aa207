package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.job.JobControlHelperUtilZmotif;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtilZmotif;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * A ZMotif card printer with its family's helpers (job control, settings, device and laminator utilities).
 */
public interface ZebraPrinterZmotif {

    void abort(boolean forceAbort) throws ZebraCardException;

    void calibrateLaminate() throws ZebraCardException, SettingsException;

    void cancel(int jobId) throws ZebraCardException;

    AlarmInfo checkForAlarm();

    AlarmInfo clearError() throws ZebraCardException;

    void clearOCPDisplay(boolean printReady) throws ZebraCardException, SettingsException;

    void clearRejectBinCounter() throws ZebraCardException, SettingsException;

    void destroy();

    void ejectCard() throws ZebraCardException;

    Map<String, String> getAllJobSettingValues() throws SettingsException;

    Map<String, Setting> getAllJobSettings() throws SettingsException;

    Map<String, String> getAllSettingValues() throws SettingsException;

    Map<String, Setting> getAllSettings() throws SettingsException;

    List<String> getAvailableCardTypes() throws SettingsException;

    MemoryInfo getAvailableMemory() throws SettingsException;

    Set<String> getAvailableSettings() throws SettingsException;

    CardCountInfo getCardCount() throws SettingsException;

    CardTypeInfo getCardTypeInformation(String cardType) throws ZebraCardException, SettingsException;

    Connection getConnection();

    List<JobStatus> getJobList() throws ZebraCardException;

    String getJobSettingRange(String jobSetting) throws SettingsException;

    String getJobSettingType(String jobSetting) throws SettingsException;

    String getJobSettingValue(String jobSetting) throws SettingsException;

    Set<String> getJobSettings() throws SettingsException;

    Map<String, String> getJobSettingsValues(List<String> jobSettings) throws SettingsException;

    JobStatusInfo getJobStatus(int jobId) throws ZebraCardException;

    LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException, SettingsException;

    LaminatorInfo getLaminatorInformation() throws ZebraCardException;

    Map<String, String> getLaminatorOdometerValues() throws ZebraCardException, SettingsException;

    Map<String, String> getLaminatorSensorStates() throws ZebraCardException, SettingsException;

    Map<String, String> getLaminatorSensorValues() throws ZebraCardException, SettingsException;

    String getLaminatorStatus() throws ZebraCardException;

    String getLog(LogType type, boolean formatted) throws ZebraCardException;

    MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException;

    List<MediaInfo> getMediaInformation() throws SettingsException;

    OCPDisplayInfo getOCPDisplay() throws SettingsException;

    TransferType getPrintCapability() throws SettingsException;

    PrinterInfo getPrinterInformation();

    PrinterStatusInfo getPrinterStatus();

    ReservationInfo getReservationStatus(int reservationId) throws ZebraIllegalArgumentException;

    Map<String, String> getSensorStates() throws SettingsException;

    Map<String, String> getSensorValues() throws SettingsException;

    String getSettingRange(String settingName) throws SettingsException;

    String getSettingType(String settingName) throws SettingsException;

    String getSettingValue(String setting) throws ConnectionException, ZebraIllegalArgumentException, SettingsException;

    Map<String, String> getSettingsValues(List<String> settingNames) throws ConnectionException, ZebraIllegalArgumentException, SettingsException;

    SmartCardInfo getSmartCardConfiguration() throws ZebraCardException, SettingsException;

    Map<String, String> getSmartCardConfigurations() throws SettingsException;

    List<String> getTestPrintImageNames() throws ZebraCardException;

    Map<String, String> getWirelessRadioStatus() throws ZebraCardException, SettingsException;

    Map<String, String> getWirelessStatus() throws ZebraCardException, SettingsException;

    boolean hasBarcodeReader();

    boolean hasLaminator();

    boolean hasMagneticEncoder();

    boolean hasSmartCardEncoder() throws SettingsException;

    ReservationInfo isDeviceInSession();

    boolean isEncryptionEnabled();

    boolean isHostAuthenticationEnabled();

    boolean isJobSettingReadOnly(String jobSetting) throws SettingsException;

    boolean isJobSettingValid(String jobSetting, String value) throws SettingsException;

    boolean isJobSettingWriteOnly(String jobSetting) throws SettingsException;

    boolean isSettingReadOnly(String setting) throws SettingsException;

    boolean isSettingValid(String setting, String value) throws SettingsException;

    boolean isSettingWriteOnly(String setting) throws SettingsException;

    JobControlHelperUtilZmotif jobControlHelper();

    int magEncode(int jobId, String track1, String track2, String track3) throws ZebraCardException, SettingsException;

    int positionCard() throws ZebraCardException, SettingsException;

    int print(int jobId, List<GraphicsInfo> graphicsInfoList) throws ZebraCardException, SettingsException;

    int printAndMagEncode(int jobId, List<GraphicsInfo> graphicsInfoList, String track1, String track2, String track3) throws ZebraCardException, SettingsException;

    int printTemplate(int jobId, TemplateJob templateJob) throws ZebraCardException, SettingsException;

    int printTestCard(byte template, int thingToPrint, boolean useGamma) throws ZebraCardException, ZebraIllegalArgumentException;

    Map<String, String> processSettingsViaMap(Map<String, String> settings) throws ConnectionException, SettingsException;

    BarcodeReadInfo readBarcodeData() throws ZebraCardException, SettingsException, TimeoutException;

    MagTrackData readMagData(EnumSet<DataSource> tracks) throws ZebraCardException, SettingsException, TimeoutException;

    void registerAlarmHandler(AlarmHandler newHandler);

    void reject() throws ZebraCardException;

    void releaseDeviceReservation(int reservationId) throws ZebraIllegalArgumentException;

    void reprint(int jobId) throws ZebraCardException;

    int reserveDevice(ReservationType type);

    void reset() throws ZebraCardException;

    void resetNetwork() throws ZebraCardException;

    void restoreLaminatorDefaultConfiguration() throws ZebraCardException, SettingsException;

    void resume() throws ZebraCardException;

    void resumeFromStandby() throws ZebraCardException;

    void retrySmartCard(SmartCardType smartCardType) throws ZebraCardException, ZebraIllegalArgumentException;

    List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutInSeconds) throws ZebraCardException, SettingsException;

    void setConnection(Connection newConnection);

    void setGraphics(ZebraGraphicsI graphics);

    void setJobSetting(String jobSetting, String value) throws SettingsException;

    void setJobSettings(Map<String, String> jobSettings) throws SettingsException;

    void setOCPDisplay(OCPDisplayInfo ocpDisplayConfiguration) throws ZebraCardException, SettingsException;

    void setSetting(String setting, String value) throws SettingsException;

    void setSettings(Map<String, String> settings) throws SettingsException;

    SettingsHelperUtilZmotif settingsHelper();

    int smartCardEncode(int jobId) throws ZebraCardException, SettingsException;

    void updateFirmware(String file) throws ConnectionException, ZebraCardException, FileNotFoundException;

    void updateFirmware(String file, CardFirmwareUpdateHandler newFirmwareUpdateHandler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException;

    void printTestCard(String image) throws ZebraCardException, ZebraIllegalArgumentException;

    MagTrackData readMagData(EnumSet<DataSource> tracks, boolean parseTracks) throws ZebraCardException, SettingsException, TimeoutException;
}
