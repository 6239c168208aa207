/*
 * Presents one ZMotif card printer through the ZebraPrinterZmotif interface by sending each call
 * either to a wrapped ZebraCardPrinter or to a helper object built in init. init takes the
 * connection, ZMTPrn, command helpers, job variables and job control provider from the wrapped
 * ZmotifZebraPrinter and passes them to the device, job and laminator helpers. The job-control and
 * settings helpers get the printer itself. As a result, the helpers and the wrapped printer reach
 * the device through the same objects. Both constructors and setConnection run init, and
 * setConnection lets the wrapped printer rebuild its parts first so that init copies the new ones.
 */
package com.zebra.sdk.zmotif.printer.internal;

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
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraPrinterZmotif;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.device.internal.ZmotifDeviceUtilImpl;
import com.zebra.sdk.zmotif.device.internal.ZmotifLaminatorUtilImpl;
import com.zebra.sdk.zmotif.job.JobControlHelperUtilZmotif;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobControlUtilImpl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobUtilImpl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtilZmotif;
import com.zebra.sdk.zmotif.settings.internal.ZmotifSettingsHelperImpl;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class ZmotifPrinterImpl implements ZebraPrinterZmotif
{
	/**
	 * The wrapped printer that most calls go to. init casts it to ZmotifZebraPrinter, so it must
	 * be that type or a subclass, even when it is supplied through the second constructor.
	 */
	private ZebraCardPrinter printer;

	/**
	 * The helper fields start as null and are replaced by init on construction and on each
	 * setConnection. A caller that got a helper earlier from jobControlHelper or settingsHelper
	 * still holds the old instance afterwards.
	 */
	protected DeviceUtilZmotif deviceUtil = null;
	protected JobUtilZmotif jobUtil = null;
	protected JobControlHelperUtilZmotif jobControlHelperUtil = null;
	protected LaminatorUtilZmotif laminatorUtil = null;
	protected SettingsHelperUtilZmotif settingsHelperUtil = null;

	/**
	 * Constructs a new ZmotifPrinterImpl with a connection
	 * @param newConnection The connection that's used to construct an underlying ZmotifZebraPrinter.
	 */
	public ZmotifPrinterImpl(Connection newConnection)
	{
		// The connection is wrapped in a ZmotifZebraPrinter first, because init reads the
		// ZMotif-specific parts through that type.
		ZmotifZebraPrinter tempPrinter = new ZmotifZebraPrinter(newConnection);
		init(tempPrinter);
	}

	/**
	 * Constructs a new ZmotifPrinterImpl using a specified ZebraCardPrinter instance.
	 * @param newZebraCardPrinter The ZebraCardPrinter instance to use.
	 */
	public ZmotifPrinterImpl(ZebraCardPrinter newZebraCardPrinter)
	{
		// newZebraCardPrinter must be a ZmotifZebraPrinter. Any other ZebraCardPrinter makes init
		// throw ClassCastException at its first cast, and null fails at printer.getConnection()
		// before that.
		init(newZebraCardPrinter);
	}

	/**
	 * Initializes a ZmotifPrinterImpl instance.
	 * @param newPrinter ZebraCardPrinter This printer is used.
	 */
	private void init(ZebraCardPrinter newPrinter)
	{
		// Stored first because every call and cast below reads the field, not the parameter.
		printer = newPrinter;
		
		// Each getter below reads the wrapped printer's current device. After
		// ZmotifZebraPrinter.setConnection, they return the objects of the newly built
		// ZmotifDevice rather than the old one.
		Connection connection = printer.getConnection();
		ZMTPrn zmtPrinter = ((ZmotifZebraPrinter) printer).getZmtPrinter();
		CommandHelperUtil helpers = ((ZmotifZebraPrinter) printer).getHelpers();
		ZmotifJobVariables jobVariables = ((ZmotifZebraPrinter) printer).getJobVariables();
		JobControlProvider jobControlProvider = ((ZmotifZebraPrinter) printer).getJobControlSettings();
	
		// The job-control and settings helpers receive the whole printer. The other three receive
		// only the shared connection, ZMTPrn and command helpers, plus one extra object each.
		jobControlHelperUtil = new ZmotifJobControlUtilImpl(printer);
		// Only the device helper gets the job variables taken from the printer's ZmotifDevice.
		deviceUtil = new ZmotifDeviceUtilImpl(connection, zmtPrinter, helpers, jobVariables);
		// The JobControlProvider comes from the same ZmotifDevice that supplied the wrapped
		// printer's own job control provider in its constructor or setConnection.
		jobUtil = new ZmotifJobUtilImpl(connection, zmtPrinter, helpers, jobControlProvider);
		// The laminator helper needs no job state, only the connection, ZMTPrn and command
		// helpers.
		laminatorUtil = new ZmotifLaminatorUtilImpl(connection, zmtPrinter, helpers);
		settingsHelperUtil = new ZmotifSettingsHelperImpl(printer);
	}

	@Override
	public void abort(boolean forceAbort) throws ZebraCardException
	{
		// Handled by the job helper built in init, not by the wrapped printer, so it works through
		// the ZMTPrn and job control provider copied there.
		jobUtil.abort(forceAbort);
	}

	@Override
	public void calibrateLaminate() throws ZebraCardException, SettingsException
	{
		// Laminator operations all go through laminatorUtil, while hasLaminator goes to the
		// wrapped printer instead.
		laminatorUtil.calibrateLaminate();
	}

	@Override
	public void cancel(int jobId) throws ZebraCardException
	{
		// Job-level actions such as cancel, reprint, resume and reset are forwarded straight to
		// the wrapped printer.
		printer.cancel(jobId);
	}

	@Override
	public AlarmInfo checkForAlarm()
	{
		return printer.checkForAlarm();
	}

	@Override
	public AlarmInfo clearError() throws ZebraCardException
	{
		// Error clearing goes through the device helper, which returns the AlarmInfo it produces.
		// checkForAlarm, by contrast, asks the wrapped printer.
		return deviceUtil.clearError();
	}

	@Override
	public void clearOCPDisplay(boolean printReady) throws ZebraCardException, SettingsException
	{
		printer.clearOCPDisplay(printReady);
	}

	@Override
	public void clearRejectBinCounter() throws ZebraCardException, SettingsException
	{
		// The reject-bin counter is reset by the device helper, not by the wrapped printer.
		deviceUtil.clearRejectBinCounter();
	}

	@Override
	public void destroy()
	{
		// Only the wrapped printer gets a destroy call; none of the helpers built in init get a
		// separate one here.
		if (printer != null)
		{
			printer.destroy();
		}
	}

	@Override
	public void ejectCard() throws ZebraCardException
	{
		printer.ejectCard();
	}

	@Override
	public Map<String, String> getAllJobSettingValues() throws SettingsException
	{
		// The setting and job-setting queries below all go to the wrapped printer. The helper
		// objects are not involved in them.
		return printer.getAllJobSettingValues();
	}

	@Override
	public Map<String, Setting> getAllJobSettings() throws SettingsException
	{
		return printer.getAllJobSettings();
	}

	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException
	{
		return printer.getAllSettingValues();
	}

	@Override
	public Map<String, Setting> getAllSettings() throws SettingsException
	{
		return printer.getAllSettings();
	}

	@Override
	public List<String> getAvailableCardTypes() throws SettingsException
	{
		// Card-type and memory queries are answered by the device helper, while the card count
		// comes from the wrapped printer.
		return deviceUtil.getAvailableCardTypes();
	}

	@Override
	public MemoryInfo getAvailableMemory() throws SettingsException
	{
		return deviceUtil.getAvailableMemory();
	}

	@Override
	public Set<String> getAvailableSettings() throws SettingsException
	{
		return printer.getAvailableSettings();
	}

	@Override
	public CardCountInfo getCardCount() throws SettingsException
	{
		return printer.getCardCount();
	}

	@Override
	public CardTypeInfo getCardTypeInformation(String cardType) throws ZebraCardException, SettingsException
	{
		return deviceUtil.getCardTypeInformation(cardType);
	}

	@Override
	public Connection getConnection()
	{
		// Read from the wrapped printer on each call, so it reflects the latest setConnection.
		return printer.getConnection();
	}

	@Override
	public List<JobStatus> getJobList() throws ZebraCardException
	{
		return printer.getJobList();
	}

	@Override
	public String getJobSettingRange(String jobSetting) throws SettingsException
	{
		return printer.getJobSettingRange(jobSetting);
	}

	@Override
	public String getJobSettingType(String jobSetting) throws SettingsException
	{
		return printer.getJobSettingType(jobSetting);
	}

	@Override
	public String getJobSettingValue(String jobSetting) throws SettingsException
	{
		return printer.getJobSettingValue(jobSetting);
	}

	@Override
	public Set<String> getJobSettings() throws SettingsException
	{
		return printer.getJobSettings();
	}

	@Override
	public Map<String, String> getJobSettingsValues(List<String> jobSettings) throws SettingsException
	{
		return printer.getJobSettingsValues(jobSettings);
	}

	@Override
	public JobStatusInfo getJobStatus(int jobId) throws ZebraCardException
	{
		return printer.getJobStatus(jobId);
	}

	@Override
	public LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException, SettingsException
	{
		// Each laminator query is answered by laminatorUtil, using the connection and ZMTPrn that
		// were current at the last init.
		return laminatorUtil.getLaminatorCardCount();
	}

	@Override
	public LaminatorInfo getLaminatorInformation() throws ZebraCardException
	{
		return laminatorUtil.getLaminatorInformation();
	}

	@Override
	public Map<String, String> getLaminatorOdometerValues() throws ZebraCardException, SettingsException
	{
		return laminatorUtil.getLaminatorOdometerValues();
	}

	@Override
	public Map<String, String> getLaminatorSensorStates() throws ZebraCardException, SettingsException
	{
		return laminatorUtil.getLaminatorSensorStates();
	}

	@Override
	public Map<String, String> getLaminatorSensorValues() throws ZebraCardException, SettingsException
	{
		return laminatorUtil.getLaminatorSensorValues();
	}

	@Override
	public String getLaminatorStatus() throws ZebraCardException
	{
		return laminatorUtil.getLaminatorStatus();
	}

	@Override
	public String getLog(LogType type, boolean formatted) throws ZebraCardException
	{
		// Log retrieval goes through the device helper, with the log type and the formatting flag
		// passed through unchanged.
		return deviceUtil.getLog(type, formatted);
	}

	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException
	{
		return printer.getMagneticEncoderConfiguration();
	}

	@Override
	public List<MediaInfo> getMediaInformation() throws SettingsException
	{
		return printer.getMediaInformation();
	}

	@Override
	public OCPDisplayInfo getOCPDisplay() throws SettingsException
	{
		return printer.getOCPDisplay();
	}

	@Override
	public TransferType getPrintCapability() throws SettingsException
	{
		return printer.getPrintCapability();
	}

	@Override
	public PrinterInfo getPrinterInformation()
	{
		return printer.getPrinterInformation();
	}

	@Override
	public PrinterStatusInfo getPrinterStatus()
	{
		return printer.getPrinterStatus();
	}

	@Override
	public ReservationInfo getReservationStatus(int reservationId) throws ZebraIllegalArgumentException
	{
		// Reservation status and the other reservation calls go to the job helper rather than the
		// wrapped printer.
		return jobUtil.getReservationStatus(reservationId);
	}

	@Override
	public Map<String, String> getSensorStates() throws SettingsException
	{
		return printer.getSensorStates();
	}

	@Override
	public Map<String, String> getSensorValues() throws SettingsException
	{
		return printer.getSensorValues();
	}

	@Override
	public String getSettingRange(String settingName) throws SettingsException
	{
		return printer.getSettingRange(settingName);
	}

	@Override
	public String getSettingType(String settingName) throws SettingsException
	{
		return printer.getSettingType(settingName);
	}

	@Override
	public String getSettingValue(String setting) throws ConnectionException, ZebraIllegalArgumentException, SettingsException
	{
		return printer.getSettingValue(setting);
	}

	@Override
	public Map<String, String> getSettingsValues(List<String> settingNames) throws ConnectionException, ZebraIllegalArgumentException, SettingsException
	{
		return printer.getSettingsValues(settingNames);
	}

	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException, SettingsException
	{
		return printer.getSmartCardConfiguration();
	}

	@Override
	public Map<String, String> getSmartCardConfigurations() throws SettingsException
	{
		return printer.getSmartCardConfigurations();
	}

	@Override
	public List<String> getTestPrintImageNames() throws ZebraCardException
	{
		// Test-print image names come from the job helper; both printTestCard overloads also go
		// there.
		return jobUtil.getTestPrintImageNames();
	}

	@Override
	public Map<String, String> getWirelessRadioStatus() throws ZebraCardException, SettingsException
	{
		// Both wireless status queries are answered by the device helper.
		return deviceUtil.getWirelessRadioStatus();
	}

	@Override
	public Map<String, String> getWirelessStatus() throws ZebraCardException, SettingsException
	{
		return deviceUtil.getWirelessStatus();
	}

	@Override
	public boolean hasBarcodeReader()
	{
		// Barcode-reader presence is answered by the device helper. The laminator,
		// magnetic-encoder and smart-card checks below go to the wrapped printer.
		return deviceUtil.hasBarcodeReader();
	}

	@Override
	public boolean hasLaminator()
	{
		return printer.hasLaminator();
	}

	@Override
	public boolean hasMagneticEncoder()
	{
		return printer.hasMagneticEncoder();
	}

	@Override
	public boolean hasSmartCardEncoder() throws SettingsException
	{
		return printer.hasSmartCardEncoder();
	}

	@Override
	public ReservationInfo isDeviceInSession()
	{
		// Session state comes from the job helper, as a ReservationInfo rather than a boolean.
		return jobUtil.isDeviceInSession();
	}

	@Override
	public boolean isEncryptionEnabled()
	{
		// The encryption and host-authentication flags are read through the device helper.
		return deviceUtil.isEncryptionEnabled();
	}

	@Override
	public boolean isHostAuthenticationEnabled()
	{
		return deviceUtil.isHostAuthenticationEnabled();
	}

	@Override
	public boolean isJobSettingReadOnly(String jobSetting) throws SettingsException
	{
		return printer.isJobSettingReadOnly(jobSetting);
	}

	@Override
	public boolean isJobSettingValid(String jobSetting, String value) throws SettingsException
	{
		return printer.isJobSettingValid(jobSetting, value);
	}

	@Override
	public boolean isJobSettingWriteOnly(String jobSetting) throws SettingsException
	{
		return printer.isJobSettingWriteOnly(jobSetting);
	}

	@Override
	public boolean isSettingReadOnly(String setting) throws SettingsException
	{
		return printer.isSettingReadOnly(setting);
	}

	@Override
	public boolean isSettingValid(String setting, String value) throws SettingsException
	{
		return printer.isSettingValid(setting, value);
	}

	@Override
	public boolean isSettingWriteOnly(String setting) throws SettingsException
	{
		return printer.isSettingWriteOnly(setting);
	}

	@Override
	public JobControlHelperUtilZmotif jobControlHelper()
	{
		// Returns the instance made by the most recent init, so the result changes after
		// setConnection.
		return jobControlHelperUtil;
	}

	@Override
	public int magEncode(int jobId, String track1, String track2, String track3) throws ZebraCardException, SettingsException
	{
		// Encoding and printing calls that take a job id are forwarded to the wrapped printer,
		// along with the id's return value.
		return printer.magEncode(jobId, track1, track2, track3);
	}

	@Override
	public int positionCard() throws ZebraCardException, SettingsException
	{
		return printer.positionCard();
	}

	@Override
	public int print(int jobId, List<GraphicsInfo> graphicsInfoList) throws ZebraCardException, SettingsException
	{
		return printer.print(jobId, graphicsInfoList);
	}

	@Override
	public int printAndMagEncode(int jobId, List<GraphicsInfo> graphicsInfoList, String track1, String track2, String track3) throws ZebraCardException, SettingsException
	{
		return printer.printAndMagEncode(jobId, graphicsInfoList, track1, track2, track3);
	}

	@Override
	public int printTemplate(int jobId, TemplateJob templateJob) throws ZebraCardException, SettingsException
	{
		return printer.printTemplate(jobId, templateJob);
	}

	@Override
	public int printTestCard(byte template, int thingToPrint, boolean useGamma) throws ZebraCardException, ZebraIllegalArgumentException
	{
		// Forwarded to the job helper with template, thingToPrint and useGamma passed through
		// unchanged.
		return jobUtil.printTestCard(template, thingToPrint, useGamma);
	}

	@Override
	public Map<String, String> processSettingsViaMap(Map<String, String> settings) throws ConnectionException, SettingsException
	{
		// The map of settings is handed to the wrapped printer as a whole, and its result map is
		// returned as is.
		return printer.processSettingsViaMap(settings);
	}

	@Override
	public BarcodeReadInfo readBarcodeData() throws ZebraCardException, SettingsException, TimeoutException
	{
		// Barcode reading goes to the job helper, while magnetic reading in both readMagData
		// overloads goes to the wrapped printer.
		return jobUtil.readBarcodeData();
	}

	@Override
	public MagTrackData readMagData(EnumSet<DataSource> tracks) throws ZebraCardException, SettingsException, TimeoutException
	{
		return printer.readMagData(tracks);
	}

	@Override
	public void registerAlarmHandler(AlarmHandler newHandler)
	{
		printer.registerAlarmHandler(newHandler);
	}

	@Override
	public void reject() throws ZebraCardException
	{
		// Rejecting the current card is done by the job helper, not by the wrapped printer.
		jobUtil.reject();
	}

	@Override
	public void releaseDeviceReservation(int reservationId) throws ZebraIllegalArgumentException
	{
		jobUtil.releaseDeviceReservation(reservationId);
	}

	@Override
	public void reprint(int jobId) throws ZebraCardException
	{
		printer.reprint(jobId);
	}
	
	@Override
	public int reserveDevice(ReservationType type)
	{
		// The job helper issues the reservation id that getReservationStatus and
		// releaseDeviceReservation take back.
		return jobUtil.reserveDevice(type);
	}

	@Override
	public void reset() throws ZebraCardException
	{
		printer.reset();
	}

	@Override
	public void resetNetwork() throws ZebraCardException
	{
		// Network reset and resume from standby both go through the device helper.
		deviceUtil.resetNetwork();
	}

	@Override
	public void restoreLaminatorDefaultConfiguration() throws ZebraCardException, SettingsException
	{
		laminatorUtil.restoreLaminatorDefaultConfiguration();
	}

	@Override
	public void resume() throws ZebraCardException
	{
		printer.resume();
	}

	@Override
	public void resumeFromStandby() throws ZebraCardException
	{
		deviceUtil.resumeFromStandby();
	}

	@Override
	public void retrySmartCard(SmartCardType smartCardType) throws ZebraCardException, ZebraIllegalArgumentException
	{
		// Smart-card retry goes to the job helper, while smartCardEncode goes to the wrapped
		// printer.
		jobUtil.retrySmartCard(smartCardType);
	}

	@Override
	public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutInSeconds) throws ZebraCardException, SettingsException
	{
		// The timeout, in seconds, is handed unchanged to the device helper.
		return deviceUtil.scanWirelessAccessPoints(timeoutInSeconds);
	}

	/**
	 * The wrapped printer gets the new connection, and init then rebuilds the helpers from the
	 * printer's updated state.
	 */
	@Override
	public void setConnection(Connection newConnection)
	{
		printer.setConnection(newConnection);
		// This must come after printer.setConnection. If init ran first, the helpers would get the
		// old device's ZMTPrn and command helpers while the wrapped printer used the new ones.
		init(printer);
	}	

	@Override
	public void setGraphics(ZebraGraphicsI graphics)
	{
		// The graphics object is set only on the wrapped printer; the helpers built in init do not
		// receive it.
		printer.setGraphics(graphics);
	}

	@Override
	public void setJobSetting(String jobSetting, String value) throws SettingsException
	{
		printer.setJobSetting(jobSetting, value);
	}

	@Override
	public void setJobSettings(Map<String, String> jobSettings) throws SettingsException
	{
		printer.setJobSettings(jobSettings);
	}

	@Override
	public void setOCPDisplay(OCPDisplayInfo ocpDisplayConfiguration) throws ZebraCardException, SettingsException
	{
		printer.setOCPDisplay(ocpDisplayConfiguration);
	}

	@Override
	public void setSetting(String setting, String value) throws SettingsException
	{
		printer.setSetting(setting, value);
	}

	@Override
	public void setSettings(Map<String, String> settings) throws SettingsException
	{
		printer.setSettings(settings);
	}

	@Override
	public SettingsHelperUtilZmotif settingsHelper()
	{
		// Like jobControlHelper, this returns the instance from the latest init, which
		// setConnection replaces.
		return settingsHelperUtil;
	}

	@Override
	public int smartCardEncode(int jobId) throws ZebraCardException, SettingsException
	{
		return printer.smartCardEncode(jobId);
	}

	@Override
	public void updateFirmware(String file) throws ConnectionException, ZebraCardException, FileNotFoundException
	{
		// Both firmware-update overloads are forwarded to the wrapped printer. The one with a
		// handler also passes the handler through.
		printer.updateFirmware(file);
	}

	@Override
	public void updateFirmware(String file, CardFirmwareUpdateHandler newFirmwareUpdateHandler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException
	{
		printer.updateFirmware(file, newFirmwareUpdateHandler);
	}

	@Override
	public void printTestCard(String image) throws ZebraCardException, ZebraIllegalArgumentException
	{
		jobUtil.printTestCard(image);
	}

	@Override
	public MagTrackData readMagData(EnumSet<DataSource> tracks, boolean parseTracks) throws ZebraCardException, SettingsException, TimeoutException
	{
		// Same as the single-argument overload, except that parseTracks is also forwarded to the
		// wrapped printer.
		return printer.readMagData(tracks, parseTracks);
	}
}
