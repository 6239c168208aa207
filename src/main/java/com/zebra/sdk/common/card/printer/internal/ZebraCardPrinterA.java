/*
 * Exposes the card-printer interface by forwarding every call to one of four helper objects:
 * device operations go to deviceUtil, printer settings to settingsUtil, job actions to jobUtil and
 * per-job settings to jobControlUtil. The connection is the only state set here. The four helpers
 * start null and are never assigned in this class, so a subclass must assign all of them before
 * any forwarding method is called, or that call throws NullPointerException. The only method that
 * tolerates a missing helper is destroy, which skips a null jobUtil.
 */
package com.zebra.sdk.common.card.printer.internal;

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
import com.zebra.sdk.common.card.device.DeviceUtil;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.job.JobUtil;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public abstract class ZebraCardPrinterA implements ZebraCardPrinter {

    /**
     * Stored exactly as given to the constructor and returned unchanged by getConnection; the
     * helpers are expected to talk to the printer over it, but nothing here passes it to them.
     */
    protected Connection connection;
    /**
     * Handles hardware queries and actions: alarms, OCP display, sensors, media, encoders, counts,
     * reset and firmware updates.
     */
    protected DeviceUtil deviceUtil = null;
    /**
     * Handles printer-wide settings, kept separate from the per-job settings held by
     * jobControlUtil.
     */
    protected SettingsProvider settingsUtil = null;
    /**
     * Handles job submission and control: print, encode, card movement, cancel, resume, reprint
     * and job status.
     */
    protected JobUtil jobUtil = null;
    /**
     * Handles settings that apply to jobs, as opposed to the device settings of settingsUtil.
     */
    protected JobControlProvider jobControlUtil = null;

    /**
     * Stores only the connection and opens nothing, so constructing the object does no I/O and
     * leaves every helper null.
     */
    public ZebraCardPrinterA(Connection connection) {
        this.connection = connection;
    }

    /**
     * Forwards the job ID as given; checking that it names a real job is left to jobUtil.
     */
    @Override
    public void cancel(int jobID) throws ZebraCardException {
        this.jobUtil.cancel(jobID);
    }

    /**
     * Forwards straight to deviceUtil; this and the other forwards add no caching, locking or
     * retry of their own.
     */
    @Override
    public AlarmInfo checkForAlarm() {
        return this.deviceUtil.checkForAlarm();
    }

    @Override
    public void clearOCPDisplay(boolean clearDisplay) throws ZebraCardException, SettingsException {
        this.deviceUtil.clearOCPDisplay(clearDisplay);
    }

    /**
     * Releasing the job helper is all that happens here; the connection and the other helpers are
     * left as they are, so closing the connection stays with the caller.
     */
    @Override
    public void destroy() {
        // The null check lets destroy run safely on an object whose subclass never set up jobUtil,
        // unlike every other forwarding method.
        if (this.jobUtil != null) {
            this.jobUtil.destroy();
        }
    }

    @Override
    public void ejectCard() throws ZebraCardException {
        this.jobUtil.ejectCard();
    }

    /**
     * The job-setting methods that follow all read from jobControlUtil; getAllSettingValues and
     * its siblings further down read printer settings from settingsUtil instead, so the two groups
     * never share results.
     */
    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return this.jobControlUtil.getAllJobSettingValues();
    }

    @Override
    public Map<String, Setting> getAllJobSettings() throws SettingsException {
        return this.jobControlUtil.getAllJobSettings();
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return this.settingsUtil.getAllSettingValues();
    }

    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        return this.settingsUtil.getAllSettings();
    }

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        return this.settingsUtil.getAvailableSettings();
    }

    @Override
    public CardCountInfo getCardCount() throws SettingsException {
        return this.deviceUtil.getCardCount();
    }

    /**
     * Gives back the very reference passed to the constructor; the factory helper uses it to check
     * the printer type and to build type-specific wrappers around an existing printer.
     */
    @Override
    public Connection getConnection() {
        return this.connection;
    }

    /**
     * The list content and its order are whatever jobUtil reports.
     */
    @Override
    public List<JobStatus> getJobList() throws ZebraCardException {
        return this.jobUtil.getJobList();
    }

    @Override
    public String getJobSettingRange(String settingName) throws SettingsException {
        return this.jobControlUtil.getJobSettingRange(settingName);
    }

    @Override
    public String getJobSettingType(String settingName) throws SettingsException {
        return this.jobControlUtil.getJobSettingType(settingName);
    }

    @Override
    public String getJobSettingValue(String settingName) throws SettingsException {
        return this.jobControlUtil.getJobSettingValue(settingName);
    }

    @Override
    public Set<String> getJobSettings() throws SettingsException {
        return this.jobControlUtil.getJobSettings();
    }

    /**
     * targetGroups is passed through unchanged, so how a null or empty list is treated depends on
     * jobControlUtil.
     */
    @Override
    public Map<String, String> getJobSettingsValues(List<String> targetGroups) throws SettingsException {
        return this.jobControlUtil.getJobSettingsValues(targetGroups);
    }

    @Override
    public JobStatusInfo getJobStatus(int jobID) throws ZebraCardException {
        return this.jobUtil.getJobStatus(jobID);
    }

    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException {
        return this.deviceUtil.getMagneticEncoderConfiguration();
    }

    @Override
    public List<MediaInfo> getMediaInformation() throws SettingsException {
        return this.deviceUtil.getMediaInformation();
    }

    @Override
    public OCPDisplayInfo getOCPDisplay() throws SettingsException {
        return this.deviceUtil.getOCPDisplay();
    }

    @Override
    public TransferType getPrintCapability() throws SettingsException {
        return this.deviceUtil.getPrintCapability();
    }

    @Override
    public PrinterInfo getPrinterInformation() {
        return this.deviceUtil.getPrinterInformation();
    }

    @Override
    public PrinterStatusInfo getPrinterStatus() {
        return this.deviceUtil.getPrinterStatus();
    }

    @Override
    public Map<String, String> getSensorStates() throws SettingsException {
        return this.deviceUtil.getSensorStates();
    }

    @Override
    public Map<String, String> getSensorValues() throws SettingsException {
        return this.deviceUtil.getSensorValues();
    }

    @Override
    public String getSettingRange(String settingName) throws SettingsException {
        return this.settingsUtil.getSettingRange(settingName);
    }

    @Override
    public String getSettingType(String settingName) throws SettingsException {
        return this.settingsUtil.getSettingType(settingName);
    }

    /**
     * Unlike most getters here, this one and getSettingsValues also declare ConnectionException
     * and ZebraIllegalArgumentException, so callers must handle a failed exchange and a rejected
     * name separately from a settings error.
     */
    @Override
    public String getSettingValue(String settingName) throws ConnectionException, ZebraIllegalArgumentException, SettingsException {
        return this.settingsUtil.getSettingValue(settingName);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> settingNameList) throws ConnectionException, ZebraIllegalArgumentException, SettingsException {
        return this.settingsUtil.getSettingsValues(settingNameList);
    }

    @Override
    public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException, SettingsException {
        return this.deviceUtil.getSmartCardConfiguration();
    }

    @Override
    public Map<String, String> getSmartCardConfigurations() throws SettingsException {
        return this.deviceUtil.getSmartCardConfigurations();
    }

    @Override
    public boolean hasLaminator() {
        return this.deviceUtil.hasLaminator();
    }

    @Override
    public boolean hasMagneticEncoder() {
        return this.deviceUtil.hasMagneticEncoder();
    }

    @Override
    public boolean hasSmartCardEncoder() throws SettingsException {
        return this.deviceUtil.hasSmartCardEncoder();
    }

    @Override
    public boolean isJobSettingReadOnly(String settingName) throws SettingsException {
        return this.jobControlUtil.isJobSettingReadOnly(settingName);
    }

    @Override
    public boolean isJobSettingValid(String settingName, String value) throws SettingsException {
        return this.jobControlUtil.isJobSettingValid(settingName, value);
    }

    @Override
    public boolean isJobSettingWriteOnly(String settingName) throws SettingsException {
        return this.jobControlUtil.isJobSettingWriteOnly(settingName);
    }

    @Override
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        return this.settingsUtil.isSettingReadOnly(settingName);
    }

    @Override
    public boolean isSettingValid(String settingName, String value) throws SettingsException {
        return this.settingsUtil.isSettingValid(settingName, value);
    }

    @Override
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        return this.settingsUtil.isSettingWriteOnly(settingName);
    }

    /**
     * Returns the int produced by jobUtil, passing the job ID and all three track strings through
     * without checking them.
     */
    @Override
    public int magEncode(int jobID, String track1Data, String track2Data, String track3Data) throws ZebraCardException, SettingsException {
        return this.jobUtil.magEncode(jobID, track1Data, track2Data, track3Data);
    }

    @Override
    public int positionCard() throws ZebraCardException, SettingsException {
        return this.jobUtil.positionCard();
    }

    /**
     * quantity and graphics go straight to jobUtil; checking the count and the graphics list is
     * left to it.
     */
    @Override
    public int print(int quantity, List<GraphicsInfo> graphics) throws ZebraCardException, SettingsException {
        return this.jobUtil.print(quantity, graphics);
    }

    /**
     * Combines printing and magnetic encoding in one call to jobUtil instead of two separate jobs.
     */
    @Override
    public int printAndMagEncode(int quantity, List<GraphicsInfo> graphics, String track1Data, String track2Data, String track3Data) throws ZebraCardException, SettingsException {
        return this.jobUtil.printAndMagEncode(quantity, graphics, track1Data, track2Data, track3Data);
    }

    @Override
    public int printTemplate(int jobID, TemplateJob templateJob) throws ZebraCardException, SettingsException {
        return this.jobUtil.printTemplate(jobID, templateJob);
    }

    /**
     * Forwards the map to settingsUtil and returns the map it produces, without reading or
     * changing the input here.
     */
    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> map) throws ConnectionException, SettingsException {
        return this.settingsUtil.processSettingsViaMap(map);
    }

    /**
     * The one-argument form leaves the choice of track enforcement to jobUtil; use the
     * two-argument form to set it explicitly.
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSources) throws ZebraCardException, SettingsException, TimeoutException {
        return this.jobUtil.readMagData(dataSources);
    }

    /**
     * Passes enforceTracks through unchanged; either form can end with TimeoutException when no
     * card data arrives.
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSources, boolean enforceTracks) throws ZebraCardException, SettingsException, TimeoutException {
        return this.jobUtil.readMagData(dataSources, enforceTracks);
    }

    /**
     * The handler is registered with deviceUtil, so alarm callbacks come from that helper and not
     * from this class.
     */
    @Override
    public void registerAlarmHandler(AlarmHandler alarmHandler) {
        this.deviceUtil.registerAlarmHandler(alarmHandler);
    }

    @Override
    public void reprint(int jobID) throws ZebraCardException {
        this.jobUtil.reprint(jobID);
    }

    @Override
    public void reset() throws ZebraCardException {
        this.deviceUtil.reset();
    }

    @Override
    public void resume() throws ZebraCardException {
        this.jobUtil.resume();
    }

    /**
     * The graphics helper goes to jobUtil only, so it affects the print methods but not deviceUtil
     * or settingsUtil.
     */
    @Override
    public void setGraphics(ZebraGraphicsI graphicsUtil) {
        this.jobUtil.setGraphics(graphicsUtil);
    }

    @Override
    public void setJobSetting(String settingName, String value) throws SettingsException {
        this.jobControlUtil.setJobSetting(settingName, value);
    }

    @Override
    public void setJobSettings(Map<String, String> settings) throws SettingsException {
        this.jobControlUtil.setJobSettings(settings);
    }

    @Override
    public void setOCPDisplay(OCPDisplayInfo ocpDisplay) throws ZebraCardException, SettingsException {
        this.deviceUtil.setOCPDisplay(ocpDisplay);
    }

    @Override
    public void setSetting(String settingName, String value) throws SettingsException {
        this.settingsUtil.setSetting(settingName, value);
    }

    @Override
    public void setSettings(Map<String, String> setMap) throws SettingsException {
        this.settingsUtil.setSettings(setMap);
    }

    @Override
    public int smartCardEncode(int jobID) throws ZebraCardException, SettingsException {
        return this.jobUtil.smartCardEncode(jobID);
    }

    /**
     * The one-argument form reports no progress; the second form also takes a handler and may
     * additionally throw DiscoveryException and TimeoutException.
     */
    @Override
    public void updateFirmware(String fileName) throws ConnectionException, ZebraCardException, FileNotFoundException {
        this.deviceUtil.updateFirmware(fileName);
    }

    @Override
    public void updateFirmware(String fileName, CardFirmwareUpdateHandler updateHandler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException {
        this.deviceUtil.updateFirmware(fileName, updateHandler);
    }

}
