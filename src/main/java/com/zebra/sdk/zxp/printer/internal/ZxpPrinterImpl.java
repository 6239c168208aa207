/*
 * Implements the printer interface as a thin forwarding layer. Nearly every method passes its
 * arguments straight to one wrapped card printer and returns that printer's result, and any
 * exception it throws propagates unchanged. The only state is that printer plus a job-control
 * helper and a settings helper, all three assigned together in init, so the helpers are always
 * built over the current printer. Building from a Connection first creates a ZxpZebraPrinter over
 * it and then takes the same path as building from an existing printer. Apart from destroy, no
 * method checks for a missing printer, and none adds locking of its own.
 */
package com.zebra.sdk.zxp.printer.internal;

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
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraPrinterZxp;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.job.internal.ZxpJobControlUtilImpl;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;
import com.zebra.sdk.zxp.settings.internal.ZxpSettingsHelperImpl;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class ZxpPrinterImpl implements ZebraPrinterZxp {

    /**
     * Protected, so a subclass can read or replace it. Here it is assigned only in init, which
     * both constructors and setConnection run, so it holds the instance built at the most recent
     * init.
     */
    protected JobControlHelperUtilZxp jobControlHelperUtil = null;
    /**
     * Rebuilt alongside the job-control helper on every init, and both are handed the same printer
     * reference.
     */
    protected SettingsHelperUtilZxp settingsHelperUtil = null;
    /**
     * Every forwarding method dereferences this field. It is set only through init and is never
     * cleared, not even by destroy.
     */
    private ZebraCardPrinter printer;

    /**
     * Wraps an already built printer. The helpers are created here over that printer rather than
     * taken from it.
     */
    public ZxpPrinterImpl(ZebraCardPrinter printer) {
        init(printer);
    }

    /**
     * Delegates to the printer constructor with a new ZxpZebraPrinter, so the device, settings and
     * job objects for the connection exist before the helpers are built over them.
     */
    public ZxpPrinterImpl(Connection connection) {
        this(new ZxpZebraPrinter(connection));
    }

    /**
     * Both helpers are bound to the printer passed in here; setConnection() calls init again so
     * they follow its new connection.
     */
    private void init(ZebraCardPrinter printer) {
        this.printer = printer;
        this.jobControlHelperUtil = new ZxpJobControlUtilImpl(printer);
        this.settingsHelperUtil = new ZxpSettingsHelperImpl(this.printer);
    }

    @Override
    public void cancel(int jobID) throws ZebraCardException {
        printer.cancel(jobID);
    }

    @Override
    public AlarmInfo checkForAlarm() {
        return printer.checkForAlarm();
    }

    @Override
    public void clearOCPDisplay(boolean remove) throws ZebraCardException, SettingsException {
        printer.clearOCPDisplay(remove);
    }

    @Override
    public void destroy() {
        // The null check guards only this call. destroy leaves the printer field and both helpers
        // in place, so later calls still reach the same printer object after its destroy has run.
        if (printer != null) {
            printer.destroy();
        }
    }

    @Override
    public void ejectCard() throws ZebraCardException {
        printer.ejectCard();
    }

    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return printer.getAllJobSettingValues();
    }

    @Override
    public Map<String, Setting> getAllJobSettings() throws SettingsException {
        return printer.getAllJobSettings();
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return printer.getAllSettingValues();
    }

    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        return printer.getAllSettings();
    }

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        return printer.getAvailableSettings();
    }

    @Override
    public CardCountInfo getCardCount() throws SettingsException {
        return printer.getCardCount();
    }

    @Override
    public Connection getConnection() {
        return printer.getConnection();
    }

    @Override
    public List<JobStatus> getJobList() throws ZebraCardException {
        return printer.getJobList();
    }

    @Override
    public String getJobSettingRange(String setting) throws SettingsException {
        return printer.getJobSettingRange(setting);
    }

    @Override
    public String getJobSettingType(String setting) throws SettingsException {
        return printer.getJobSettingType(setting);
    }

    @Override
    public String getJobSettingValue(String setting) throws SettingsException {
        return printer.getJobSettingValue(setting);
    }

    @Override
    public Set<String> getJobSettings() throws SettingsException {
        return printer.getJobSettings();
    }

    @Override
    public Map<String, String> getJobSettingsValues(List<String> aSettings) throws SettingsException {
        // The requested names are passed through as given, and the wrapped printer handles any
        // unknown or repeated names.
        return printer.getJobSettingsValues(aSettings);
    }

    @Override
    public JobStatusInfo getJobStatus(int jobID) throws ZebraCardException {
        return printer.getJobStatus(jobID);
    }

    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException {
        return printer.getMagneticEncoderConfiguration();
    }

    @Override
    public List<MediaInfo> getMediaInformation() throws SettingsException {
        return printer.getMediaInformation();
    }

    @Override
    public OCPDisplayInfo getOCPDisplay() throws SettingsException {
        return printer.getOCPDisplay();
    }

    @Override
    public TransferType getPrintCapability() throws SettingsException {
        return printer.getPrintCapability();
    }

    @Override
    public PrinterInfo getPrinterInformation() {
        return printer.getPrinterInformation();
    }

    @Override
    public PrinterStatusInfo getPrinterStatus() {
        return printer.getPrinterStatus();
    }

    @Override
    public Map<String, String> getSensorStates() throws SettingsException {
        return printer.getSensorStates();
    }

    @Override
    public Map<String, String> getSensorValues() throws SettingsException {
        return printer.getSensorValues();
    }

    @Override
    public String getSettingRange(String setting) throws SettingsException {
        return printer.getSettingRange(setting);
    }

    @Override
    public String getSettingType(String setting) throws SettingsException {
        return printer.getSettingType(setting);
    }

    /**
     * Besides SettingsException it declares ConnectionException and ZebraIllegalArgumentException,
     * and the forwarded call may raise any of the three.
     */
    @Override
    public String getSettingValue(String setting) throws ConnectionException, ZebraIllegalArgumentException, SettingsException {
        return printer.getSettingValue(setting);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> aSettings) throws ConnectionException, ZebraIllegalArgumentException, SettingsException {
        return printer.getSettingsValues(aSettings);
    }

    @Override
    public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException, SettingsException {
        return printer.getSmartCardConfiguration();
    }

    @Override
    public Map<String, String> getSmartCardConfigurations() throws SettingsException {
        return printer.getSmartCardConfigurations();
    }

    @Override
    public boolean hasLaminator() {
        return printer.hasLaminator();
    }

    @Override
    public boolean hasMagneticEncoder() {
        return printer.hasMagneticEncoder();
    }

    @Override
    public boolean hasSmartCardEncoder() throws SettingsException {
        return printer.hasSmartCardEncoder();
    }

    @Override
    public boolean isJobSettingReadOnly(String setting) throws SettingsException {
        return printer.isJobSettingReadOnly(setting);
    }

    @Override
    public boolean isJobSettingValid(String setting, String value) throws SettingsException {
        return printer.isJobSettingValid(setting, value);
    }

    @Override
    public boolean isJobSettingWriteOnly(String setting) throws SettingsException {
        return printer.isJobSettingWriteOnly(setting);
    }

    @Override
    public boolean isSettingReadOnly(String setting) throws SettingsException {
        return printer.isSettingReadOnly(setting);
    }

    @Override
    public boolean isSettingValid(String setting, String value) throws SettingsException {
        return printer.isSettingValid(setting, value);
    }

    @Override
    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        return printer.isSettingWriteOnly(setting);
    }

    /**
     * Returns the stored helper rather than building one, so repeated calls share an instance
     * until setConnection replaces it. A reference taken earlier keeps pointing at the older
     * helper.
     */
    @Override
    public JobControlHelperUtilZxp jobControlHelper() {
        return this.jobControlHelperUtil;
    }

    @Override
    public int magEncode(int jobID, String track1Data, String track2Data, String track3Data) throws ZebraCardException, SettingsException {
        return printer.magEncode(jobID, track1Data, track2Data, track3Data);
    }

    @Override
    public int positionCard() throws ZebraCardException, SettingsException {
        return printer.positionCard();
    }

    /**
     * The overlay type and graphics list go to the wrapped printer unchanged, and the int it
     * returns is handed back without inspection. The other print and encode calls below follow the
     * same pattern.
     */
    @Override
    public int print(int aOverlayType, List<GraphicsInfo> aGraphicsInfoList) throws ZebraCardException, SettingsException {
        return printer.print(aOverlayType, aGraphicsInfoList);
    }

    @Override
    public int printAndMagEncode(int aOverlayType, List<GraphicsInfo> aGraphicsInfoList, String track1Data, String track2Data, String track3Data) throws ZebraCardException, SettingsException {
        return printer.printAndMagEncode(aOverlayType, aGraphicsInfoList, track1Data, track2Data, track3Data);
    }

    @Override
    public int printTemplate(int dataSourceType, TemplateJob templateJob) throws ZebraCardException, SettingsException {
        return printer.printTemplate(dataSourceType, templateJob);
    }

    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> aSettings) throws ConnectionException, SettingsException {
        return printer.processSettingsViaMap(aSettings);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> tracks) throws ZebraCardException, SettingsException, TimeoutException {
        // The two readMagData overloads forward separately rather than one calling the other, so
        // the value applyISOStandards takes when it is not given is decided by the wrapped
        // printer.
        return this.printer.readMagData(tracks);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> tracks, boolean applyISOStandards) throws ZebraCardException, SettingsException, TimeoutException {
        return this.printer.readMagData(tracks, applyISOStandards);
    }

    @Override
    public void registerAlarmHandler(AlarmHandler aHandler) {
        // The handler is stored by the wrapped printer, and this class keeps no reference to it.
        printer.registerAlarmHandler(aHandler);
    }

    @Override
    public void reprint(int jobID) throws ZebraCardException {
        printer.reprint(jobID);
    }

    @Override
    public void reset() throws ZebraCardException {
        printer.reset();
    }

    @Override
    public void resume() throws ZebraCardException {
        printer.resume();
    }

    /**
     * The wrapped printer gets the new connection, and init then rebuilds the helpers from it.
     */
    @Override
    public void setConnection(Connection connection) {
        printer.setConnection(connection);
        // Passing the same printer back into init leaves the printer field effectively unchanged;
        // only the two helper fields get new instances.
        init(printer);
    }

    @Override
    public void setGraphics(ZebraGraphicsI zebraGraphics) {
        // The graphics object is handed to the wrapped printer, and this class keeps no reference
        // to it.
        printer.setGraphics(zebraGraphics);
    }

    @Override
    public void setJobSetting(String setting, String value) throws SettingsException {
        printer.setJobSetting(setting, value);
    }

    @Override
    public void setJobSettings(Map<String, String> aSettings) throws SettingsException {
        printer.setJobSettings(aSettings);
    }

    @Override
    public void setOCPDisplay(OCPDisplayInfo miniDisplay) throws ZebraCardException, SettingsException {
        printer.setOCPDisplay(miniDisplay);
    }

    @Override
    public void setSetting(String setting, String value) throws SettingsException {
        printer.setSetting(setting, value);
    }

    @Override
    public void setSettings(Map<String, String> aSettings) throws SettingsException {
        printer.setSettings(aSettings);
    }

    /**
     * Like jobControlHelper, returns the instance from the latest init, so each setConnection
     * replaces it.
     */
    @Override
    public SettingsHelperUtilZxp settingsHelper() {
        return this.settingsHelperUtil;
    }

    @Override
    public int smartCardEncode(int jobID) throws ZebraCardException, SettingsException {
        return printer.smartCardEncode(jobID);
    }

    @Override
    public void updateFirmware(String absoluteFilePath) throws ConnectionException, ZebraCardException, FileNotFoundException {
        // The path is forwarded as given. This method does no file access itself, so any
        // FileNotFoundException comes from the wrapped printer.
        printer.updateFirmware(absoluteFilePath);
    }

    @Override
    public void updateFirmware(String absoluteFilePath, CardFirmwareUpdateHandler handler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException {
        // Works like the one-argument overload but also passes the handler. It declares
        // DiscoveryException and TimeoutException as well, which the forwarded call may raise.
        printer.updateFirmware(absoluteFilePath, handler);
    }

}
