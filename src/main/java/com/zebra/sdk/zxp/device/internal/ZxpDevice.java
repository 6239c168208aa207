/*
 * Adapts one printer connection into the card-printer device API by running queries and commands
 * through a ZXPPrn command layer, a Helpers object and a ZxpSettings reader, all built together in
 * init. Most public operations follow one pattern: create a CardError, call lockMutexes, open the
 * connection, issue the command, pass error and response to Helpers.checkForError, then close the
 * connection and release the locks in a finally block. getPrinterInformation opens and locks only
 * when the Helpers cache is empty, and the plain getters, registerAlarmHandler and hasLaminator
 * never touch the connection. Firmware update sends a file, checks the status, and with a handler
 * also waits for the printer to drop offline and hands reconnection to a reestablisher.
 */
package com.zebra.sdk.zxp.device.internal;

import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.DeviceStream;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MagEncoderType;
import com.zebra.sdk.common.card.enumerations.MediaType;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.enumerations.SmartCardEncoderType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.DeviceUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.ZxpValidatorUtil;
import com.zebra.sdk.zxp.job.internal.ZxpJobControl;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/** ZXP implementation of the card printer device operations. */
public class ZxpDevice extends DeviceUtilA {
	
	/**
	 * Read timeout applied only while checkFwUpdateStatus reads the status; the connection's
	 * previous value is put back in that method's finally block.
	 */
	private static final int POST_FW_STATUS_READ_TIMEOUT = 2000;
	
	/**
	 * Null whenever no lock is held; lockMutexes sets it and releaseMutexLocks unlocks it and sets
	 * it back to null.
	 */
	private MutexLock atomic = null;
	/**
	 * Same lifecycle as atomic, but its name comes from connection.toString() rather than the
	 * simple connection name.
	 */
	private MutexLock symbolicLock = null;
	/**
	 * Stream over the connection that devPrinter and helpers send through; built once in init and
	 * never replaced.
	 */
	private DeviceIO device = null;	
	private Helpers helpers = null;	
	private ZXPPrn devPrinter = null;
	/**
	 * Holds a ZxpSettings; several methods cast it back to ZxpSettings to call getSettingById and
	 * getSettings.
	 */
	private SettingsProvider settings = null;
	private ZxpJobVariables jobVariables = null;
	private JobControlProvider jobSettings = null;
	
	/**
	 * Any failure inside init is rethrown unchanged through sneakyThrow, so this constructor can
	 * throw a checked ConnectionException even though it declares none.
	 */
	public ZxpDevice(Connection connection) {
		super(connection);
		
		// init reads the connection field that super(connection) sets, so it must run after the
		// super call.
		init(connection);
	}
    
    private void ATOMIC_OPERATION() {
		// The lock name is the fixed prefix plus the connection's simple name; any earlier object
		// in this field is overwritten, not unlocked.
		atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
	}

		private void SYMBOLIC_LOCK() {
		symbolicLock = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());		
	}
    	
	/**********Private helper methods**************/
	private void checkFwUpdateStatus(CardError error, ZXPBase.Response response) throws ZebraCardException {		
		// Saved before the try so the finally block can restore it on every path, including when a
		// ZebraCardException is thrown for a device error.
		int originalReadTimeout = this.connection.getMaxTimeoutForRead();
		
		try {				
			// read the status with a shorter read timeout after the firmware data has been sent
			this.connection.setMaxTimeoutForRead(POST_FW_STATUS_READ_TIMEOUT);							 
			// Fills response with the device's alarmCode and errorCode, which the next step
			// inspects.
			this.devPrinter.getDeviceStatus(response, error);											
									
			// Error or alarm, throw ZebraCardException with the mapped error message
			int errorCode = response.alarmCode > 0 ? response.alarmCode : response.errorCode;
			// The alarm code takes priority: alarmCode 3 with errorCode 7 throws code 3, while
			// alarmCode 0 with errorCode 7 throws code 7 with its message from the ZMTError map.
			if (response.alarmCode > 0 || response.errorCode > 0)
				throw new ZebraCardException (errorCode, ZMTError.getErrorMap().get(errorCode));		
							
		} catch (ConnectionException ce) {
			// a failed status read is ignored here
		} finally {
			// reset the read timeout time to the original value
			this.connection.setMaxTimeoutForRead(originalReadTimeout);
		}				
	}
	
	/**
	 * Build order matters: helpers needs device and devPrinter, devPrinter then gets helpers back,
	 * settings needs helpers, and helpers gets settings only after it exists.
	 */
	private void init(Connection connection) {
		try {
			this.device = new DeviceStream(connection, PrinterType.ZXP);
			this.devPrinter = new ZXPPrn(this.device);			
			this.jobVariables = new ZxpJobVariables();
			
			// init helpers with Device and Printer
			this.helpers = new Helpers (this.device, this.devPrinter);				
			this.devPrinter.setHelpers(this.helpers);
			
			// init settings
			try {
				// A SettingsException here becomes a ConnectionException, so the constructor
				// reports every setup failure as a connection problem.
				this.settings = new ZxpSettings(connection, devPrinter, helpers);
			} catch (SettingsException se) {
				throw new ConnectionException (se.getLocalizedMessage(), se);
			} 
			
			this.helpers.setSettings((ZxpSettings)this.settings);
			
			try {
				this.jobSettings = new ZxpJobControl(connection, devPrinter, helpers);
			} catch (IOException ie) {
				throw new ConnectionException (ie.getLocalizedMessage(), ie);
			}
			// Helpers and job variables go to ZxpValidatorUtil through static calls rather than
			// into a field of this instance.
			ZxpValidatorUtil.setHelpers(helpers);
			ZxpValidatorUtil.setJobVariables(this.jobVariables);
		} catch (Throwable thrown) {
			// Rethrows the original exception as is rather than wrapping it; the generic return
			// type lets it compile as an unchecked throw.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Each lock is unlocked only if present and then set to null, so a second call does nothing;
	 * updateFirmware depends on this because it can release early and then again in its finally.
	 */
	private void releaseMutexLocks() {
		if (symbolicLock!= null) {
			symbolicLock.unlock();
			symbolicLock = null;
		}
		if (atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}

	/**********Overridden methods**************/
	@Override
	public AlarmInfo checkForAlarm() {

		// helpers.checkForAlarm records any failure in error; the response passed to checkForError
		// is never filled here, so only error can make it throw.
		CardError error = new CardError("checkForAlarm");
		AlarmInfo alarmInfo = new AlarmInfo();
		
		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			//get the alarm value.
			int alarmValue = helpers.checkForAlarm(error);
			Helpers.checkForError(error, response);
			alarmInfo.value = alarmValue;
			// The alarm number is stored raw and also turned into display text through
			// Helpers.getStatusMessageString.
			alarmInfo.description = Helpers.getStatusMessageString(alarmValue);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		return alarmInfo;
	}

	@Override
	public void clearOCPDisplay(boolean restoreReadyMessage) {

		CardError error = new CardError("clearOCPDisplay");

		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			// Sends the clear command; restoreReadyMessage is not passed on, so it has no effect
			// on what is sent.
			devPrinter.clearOCP(response, error);
			Helpers.checkForError(error, response);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		
	}

	@Override
	public CardCountInfo getCardCount() throws SettingsException {

		CardError error = new CardError("getCardCount");
		CardCountInfo cardCount = new CardCountInfo();
		int totalCardCount = 0;
		
		try{
			lockMutexes();
			connection.open();
			// Both counters arrive as strings and go through Integer.parseInt; a value such as ""
			// or "12a" throws NumberFormatException, which the catch below turns into a
			// SettingsException.
			totalCardCount = Integer.parseInt(((ZxpSettings)settings).getSettingById("usage_counters.num_cards_printed", error).getValue());
			int totalPanelCount = Integer.parseInt(((ZxpSettings)settings).getSettingById("usage_counters.num_panels_printed", error).getValue());
			
			cardCount.totalCards = totalCardCount;
			
			// The map is keyed by the same setting IDs that were read, so
			// "usage_counters.num_cards_printed" maps to the same number as totalCards.
			cardCount.cardCounterInfo = new HashMap<>();
			cardCount.cardCounterInfo.put("usage_counters.num_cards_printed", totalCardCount);
			cardCount.cardCounterInfo.put("usage_counters.num_panels_printed", totalPanelCount);			
		}catch(NumberFormatException nfe){
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}finally{
			connection.close();
			releaseMutexLocks();
		}

		return cardCount;
	}
	
	public Helpers getHelpers () {
		return this.helpers;
	}

	public JobControlProvider getJobControlSettings() {
		return this.jobSettings;
	}	
	
	public ZxpJobVariables getJobVariables () {
		return this.jobVariables;
	}
	
	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws SettingsException {
		
		CardError error = new CardError("getMagneticEncoderConfiguration");
		MagneticEncoderInfo encoderInfo = new MagneticEncoderInfo();		
		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			// The returned map is read by the keys "mag.encoding_type" and "mag.stripe", and the
			// strings are turned into enums with fromString.
			Map<String, String> magEncoderConfiguration = this.devPrinter.getMagEncoderConfig(response, error, true);
			Helpers.checkForError(error, response);
			String magHeadType = magEncoderConfiguration.get("mag.encoding_type");
			String magStripeLocation = magEncoderConfiguration.get("mag.stripe");
			
			encoderInfo.headType = MagEncoderType.fromString(magHeadType);
			encoderInfo.stripeLocation = CardSide.fromString(magStripeLocation);
		}
		catch(NumberFormatException nfe){
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}
		finally{
			connection.close();
			releaseMutexLocks();
		}
		return encoderInfo;
	}
	
	@Override
	public List<MediaInfo> getMediaInformation() throws SettingsException {

		CardError error = new CardError("getMediaInformation");
		// On success the list holds exactly one entry, the ribbon; an exception means nothing is
		// returned.
		ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		try{
			lockMutexes();
			connection.open();
			
			//add media info.
			MediaInfo mediaInfo = new MediaInfo();		
			
			mediaInfo.oemCode = ((ZxpSettings)settings).getSettingById("media_info.ribbon.oem_country", error).getValue();
			mediaInfo.type = MediaType.Ribbon;
			mediaInfo.description = ((ZxpSettings)settings).getSettingById("media_info.ribbon.description", error).getValue();
			// Initial size and panels remaining are parsed as integers; a non-numeric value ends
			// the call with a SettingsException from the catch below.
			mediaInfo.initialSize = Integer.parseInt(((ZxpSettings)settings).getSettingById("media_info.ribbon.initial_size", error).getValue());
			mediaInfo.panelsRemaining = Integer.parseInt(((ZxpSettings)settings).getSettingById("media_info.ribbon.panels_remaining", error).getValue());
			// No part number is read from the device, so it is always an empty string.
			mediaInfo.partNumber = "";
			
			mediaInfos.add(mediaInfo);
		}catch(NumberFormatException nfe){
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		return mediaInfos;
	}
	
	@Override
	public OCPDisplayInfo getOCPDisplay() {

		CardError error = new CardError("getOCPDisplay");
		OCPDisplayInfo opcDisplayInfo = new OCPDisplayInfo();
		OCPLine ocpLine = new OCPLine();
		
		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			// The whole display text comes back as one string and becomes the message of the only
			// line.
			String ocpDisplay = this.devPrinter.getOCPDisplay(response, error);
			
			ocpLine.message = ocpDisplay;
	
			//for ZXP display only line 0 is available.
			opcDisplayInfo.line = new HashMap<>();
			opcDisplayInfo.line.put(0, ocpLine);
			// The error check comes after the result is built, so on error the exception is thrown
			// and the filled object is discarded.
			Helpers.checkForError(error, response);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		return opcDisplayInfo;
	}
	
	@Override
	public TransferType getPrintCapability() throws SettingsException {
		
		CardError error = new CardError("getPrintCapability");
		// Stays SingleSided if the setting read throws, but then the exception leaves the method
		// and this value is never returned.
		TransferType transferType = TransferType.SingleSided;
		try{
	
			lockMutexes();
			connection.open();
			String printType = ((ZxpSettings)settings).getSettingById("print_type", error).getValue();
			//any value other than 2_side is treated as single sided.
			boolean dualSided = printType.equals("2_side") ? true : false;
			transferType = dualSided == false ? TransferType.SingleSided : TransferType.DualSided;
			
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		return transferType;
	}

	@Override
	public PrinterInfo getPrinterInformation() {
		
		CardError error = new CardError("getPrinterInformation");		
		PrinterInfo printerInfo = new PrinterInfo();
		// Records whether this call took the locks and opened the connection, so the finally block
		// undoes only what this call did.
		boolean opened = false;
		
		try {
			// A cached, non-empty map skips the device round trip entirely, with no lock and no
			// open.
			Map<String, String> info = helpers.getCachedDeviceInfo();
			if (info == null || info.isEmpty()){
				lockMutexes();		
				connection.open();
				opened = true;

				info = helpers.getDeviceInfo(error);
			} 
			
			// Each missing key becomes an empty string rather than null; for example, a map
			// without "printhead_serial" gives printheadSerialNumber "".
			printerInfo.vendor = info.get("vendor") == null ? "" : info.get("vendor");
			printerInfo.model = info.get("printer_model") == null ? "" : info.get("printer_model");
			printerInfo.serialNumber = info.get("printer_serial") == null ? "" : info.get("printer_serial");
			printerInfo.printheadSerialNumber = info.get("printhead_serial") == null ? "" : info.get("printhead_serial");
			printerInfo.oemCode = info.get("oem_country") == null ? "" : info.get("oem_country");
			printerInfo.firmwareVersion = info.get("firmware_version") == null ? "" : info.get("firmware_version");
			printerInfo.mediaVersion = info.get("mab_fw_version") == null ? "" : info.get("mab_fw_version");
			printerInfo.macAddress = "";
			// The MAC address is copied only when the key exists; otherwise it stays the empty
			// string set just above.
			if(info.containsKey("physical_address"))
				printerInfo.macAddress = info.get("physical_address");
	
			// Heater and ZMotif versions are not read on this path and are always empty.
			printerInfo.heaterVersion = "";
			printerInfo.zmotifVersion = "";
			
		} finally {
			if (opened) {
				connection.close();
				releaseMutexLocks();
			}
		}
		
		
		return printerInfo;
	}

	@Override
	public PrinterStatusInfo getPrinterStatus() {

		try {
			CardError error = new CardError("getPrinterStatus");
			PrinterStatusInfo printerStatusInfo = new PrinterStatusInfo();
			printerStatusInfo.alarmInfo = new AlarmInfo();
			printerStatusInfo.errorInfo = new AlarmInfo();
			
			try{
				//set the job counters
				printerStatusInfo.jobsPending = this.devPrinter.getPendingJobCount();
				printerStatusInfo.jobsActive = this.devPrinter.getActiveJobCount();
				printerStatusInfo.jobsTotal = this.devPrinter.getTotalJobCount();
				printerStatusInfo.jobErrors = this.devPrinter.getJobErrorsCount();
				printerStatusInfo.jobsComplete = this.devPrinter.getJobsCompleteCount();
				printerStatusInfo.nextJobID = helpers.getNextActionId();

				ZXPBase.Response response = new ZXPBase.Response();

				//read the device status and alarm of the printer.
				lockMutexes();
				connection.open();
				// error is checked before any device call: ID 0 reads the live status, ID 65017
				// sets "printing" when jobsActive is above 0 (for example 2) and "busy" when it is
				// 0, and any other ID is thrown with its mapped message.
				if (error.getID() == 0)
				{
					
					printerStatusInfo.status = this.devPrinter.getDeviceStatus(response, error);
					Helpers.checkForError(error, response);
				}
				else if (error.getID() == 65017)
					printerStatusInfo.status = printerStatusInfo.jobsActive > 0 ?  "printing": "busy";
				else
					throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
				
				// When the status read was skipped, response still holds its initial codes, and
				// those are what get reported here.
				printerStatusInfo.errorInfo.value = response.errorCode;
				printerStatusInfo.errorInfo.description = Helpers.getStatusMessageString(response.errorCode);
				printerStatusInfo.alarmInfo.value = response.alarmCode;
				printerStatusInfo.alarmInfo.description = Helpers.getStatusMessageString(response.alarmCode);
				
			}finally{
				connection.close();
				releaseMutexLocks();
			}
			
			return printerStatusInfo;
		} catch (Throwable thrown) {
			// Lets the checked ZebraCardException thrown above leave a method that declares no
			// exceptions.
			throw sneakyThrow(thrown);
		}
		
	}
	
	@Override
	public Map<String, String> getSensorStates() {

		CardError error = new CardError("getSensorStates");
		Map<String, String> sensorStates = new LinkedHashMap<String, String>();
		
		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			// The LinkedHashMap created above is replaced by the map that devPrinter returns; the
			// empty one is returned only if nothing is assigned.
			sensorStates = this.devPrinter.getDeviceSensorStates(response, error);
			Helpers.checkForError(error, response);
		} catch (SettingsException e) {
			// A SettingsException is wrapped in ZebraCardException and rethrown undeclared through
			// sneakyThrow.
			throw sneakyThrow(new ZebraCardException (e.getLocalizedMessage(), e));
		} finally{
			connection.close();
			releaseMutexLocks();
		}				
		
		return sensorStates;
	}

	@Override
	public Map<String, String> getSensorValues() {

		CardError error = new CardError("getSensorValues");
		Map<String, String> sensorValues = new LinkedHashMap<String, String>();
		
		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			sensorValues = this.devPrinter.getDeviceSensorValues(response, error);
			Helpers.checkForError(error, response);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		
		return sensorValues;
	}
	
	public SettingsProvider getSettings() {
		return this.settings;
	}
	
	@Override
	public SmartCardInfo getSmartCardConfiguration() throws SettingsException {
		
		try {
			CardError error = new CardError("getSmartCardConfiguration");
			SmartCardInfo smartCardInfo = new SmartCardInfo();
			
			try{
				lockMutexes();
				connection.open();
				
				// The contactless encoder is set only when the key exists; it becomes Unknown
				// unless a SmartCardEncoderType name matches the setting value ignoring case, and
				// with no key it stays unset.
				if(((ZxpSettings)settings).getSettings(error).containsKey("internal_encoder.contactless_encoder")){
					smartCardInfo.contactlessEncoder = SmartCardEncoderType.Unknown;
					for (SmartCardEncoderType encoderType : SmartCardEncoderType.values()) {
						if (encoderType.toString().equalsIgnoreCase(((ZxpSettings)settings).getSettingById("internal_encoder.contactless_encoder", error).getValue())) {
							smartCardInfo.contactlessEncoder = encoderType;
							break;
						}
					}
				}
				
				//contact encoder: the internal contact encoding setting first, otherwise the contact station.
				if (((ZxpSettings)settings).getSettings(error).containsKey("internal_encoder.contact_encoding")) {
					// When the internal key exists it alone decides, so contact_encoding "no" with
					// contact_station "yes" leaves contactEncoder unset, because the
					// contact_station branch is never reached.
					if (((ZxpSettings)settings).getSettingById("internal_encoder.contact_encoding", error).getValue().equals("yes"))
						smartCardInfo.contactEncoder = SmartCardEncoderType.InternalContact;
				}
				else if (((ZxpSettings)settings).getSettings(error).containsKey("contact_station"))
					if (((ZxpSettings)settings).getSettingById("contact_station", error).getValue().equals("yes"))
						smartCardInfo.contactEncoder = SmartCardEncoderType.ExternalContact;
				
				// The serial number is filled only when the printer reports that key.
				if(((ZxpSettings)settings).getSettings(error).containsKey("internal_encoder.SerialNumber")){
					smartCardInfo.serialNumber = ((ZxpSettings)settings).getSettingById("internal_encoder.SerialNumber", error).getValue();
				}
				
			}finally{
				connection.close();
				releaseMutexLocks();
			}
			
			return smartCardInfo;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public Map<String, String> getSmartCardConfigurations() throws SettingsException {

		try {
			CardError error = new CardError("getSmartCardConfigurations");
			// Defaults to empty, so a "contact" entry gets "" as its value when the printer has no
			// encoder serial number.
			String serialNumber = "";
			Map<String, String> smartCardConfiguration;
			
			try{
				lockMutexes();
				connection.open();
				
				if(((ZxpSettings)settings).getSettings(error).containsKey("internal_encoder.SerialNumber")){
					serialNumber = ((ZxpSettings)settings).getSettingById("internal_encoder.SerialNumber", error).getValue();
				}
				
				//contact encoder: the internal contact encoding setting first, otherwise the contact station.
				smartCardConfiguration = new HashMap<>();
				
				// Same precedence as getSmartCardConfiguration: contact_encoding "yes" with serial
				// "S1" gives {"contact": "S1"}, and only when that key is absent can
				// contact_station "yes" give {"contact_station": ""}.
				if (((ZxpSettings)settings).getSettings(error).containsKey("internal_encoder.contact_encoding")) {
					if (((ZxpSettings)settings).getSettingById("internal_encoder.contact_encoding", error).getValue().equals("yes"))
						smartCardConfiguration.put("contact", serialNumber);
				}
				else if (((ZxpSettings)settings).getSettings(error).containsKey("contact_station"))
					if (((ZxpSettings)settings).getSettingById("contact_station", error).getValue().equals("yes"))
						smartCardConfiguration.put("contact_station", "");
			}finally{
				connection.close();
				// The pause happens after the connection is closed but before the locks are
				// released, so the locks stay held through it.
				Sleeper.sleep(50);
				releaseMutexLocks();
			}
			
			return smartCardConfiguration;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
		
	}
	
	public ZXPPrn getZxpPrinter () {
		
		return this.devPrinter;
		
	}
	
	@Override
	public boolean hasLaminator() {
		// Answered without contacting the printer; this class always reports no laminator.
		return false;
	}

	@Override
	public boolean hasMagneticEncoder() {
		
		CardError error = new CardError("hasMagneticEncoder");
		
		try{
			lockMutexes();
			connection.open();
			// The value is computed before the finally block runs, so the connection is closed and
			// the locks released after the answer is obtained.
			return helpers.hasMagEncoder(error);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
	}
	
	@Override
	public boolean hasSmartCardEncoder() throws SettingsException {
		
		CardError error = new CardError("hasSmartCardEncoder");
		
		try{
			lockMutexes();
			connection.open();
			return helpers.hasSmartCard(error);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		
	}
	
	/**
	 * Public and called by every locked operation here; it creates the symbolic lock first and
	 * then the atomic one, in that order each time.
	 */
	public void lockMutexes() {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}
		
	@Override
	public void registerAlarmHandler(AlarmHandler alarmHandler) {
		// Only stores the handler on devPrinter; no lock is taken and no connection is opened.
		this.devPrinter.setAlarmHandler(alarmHandler);
	}
	
	@Override
	public void reset() {

		CardError error = new CardError("reset");
		
		try{
			lockMutexes();
			connection.open();
			ZXPBase.Response response = new ZXPBase.Response();
			this.devPrinter.reset(response, error);
			Helpers.checkForError(error, response);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		
	}
	
	@Override
	public void setOCPDisplay(OCPDisplayInfo displayInfo) throws ZebraCardException {

		CardError error = new CardError("setOCPDisplay");
		
		try{
			lockMutexes();
			connection.open();
			
			// The null checks run after locking and opening, so an invalid argument still goes
			// through the finally block, which closes the connection and releases the locks.
			if(displayInfo == null)
				throw new ZebraCardException(65008, "OCPDisplay cannot be null.");
			if(displayInfo.line == null) 
					throw new ZebraCardException(65008, "OCPDisplay.Line cannot be null.");
					
			ZXPBase.Response response = new ZXPBase.Response();
			this.devPrinter.displayOCPMessage(displayInfo, response, error); 
			Helpers.checkForError(error, response);
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		
	}
	
	@Override
	public void updateFirmware(String firmwareFilePath, CardFirmwareUpdateHandler handler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException {
		
		CardError error = new CardError("updateFirmware");
	
		try{
			lockMutexes();
			connection.open();
			
			//firmware file path cannot be null or empty.
			if (firmwareFilePath == null || firmwareFilePath.isEmpty())
				throw new ZebraCardException(65008, "Invalid [firmwareFilePath] value.");
			
			//check for file exists
			File file = new File(firmwareFilePath);
			// Only existence is checked here; a read failure, such as a directory or unreadable
			// file, surfaces from FileUtils.read as a ZebraCardException.
			if(!file.exists()){
				throw new FileNotFoundException(firmwareFilePath + " does not exist.");
			}
			
			//read data from file
			byte[] data;
			try {
				data = FileUtils.read(firmwareFilePath);
			} catch (IOException e) {
				throw new ZebraCardException(e.getLocalizedMessage(), e);
			}
			
			ZXPBase.Response response = new ZXPBase.Response();
			
			//send the firmware update
			if(handler != null){
				// Adapts the handler to a ProgressMonitor so each progress callback from the send
				// reaches handler.progressUpdate with the same two counts.
				this.devPrinter.updateFirmware(data, response, error, new ProgressMonitor() {
					
					@Override
					public void updateProgress(int totalBytesSent, int bytesWritten) {
						handler.progressUpdate(totalBytesSent, bytesWritten);
					}
				});
			} else {
				// With no handler the firmware is sent without progress reporting.
				this.devPrinter.updateFirmware(data, response, error, null);
			}
			
			//check for error during setting firmware update
			Helpers.checkForError(error, response);			
			
			// cool down period after FW data has been sent
			Sleeper.sleep(1500); 								
			 
			// read the status to check the result of the firmware update
			checkFwUpdateStatus(error, response);
			
			//release mutexes and socket/port here so that other thread can go ahead and wait for printer to come back online
			if(handler != null){
				
				// Steps from here on run only with a handler; without one the method returns after
				// the status check.
				handler.firmwareDownloadComplete();
				
				// release mutexes
				releaseMutexLocks();

				int readTimeout = 180000; 
				int totalTimeout = 600000;			
				
				// readTimeout is handed to the reestablisher, and the cast assumes the connection
				// returns a CardConnectionReestablisher.
				CardConnectionReestablisher reestablisher = (CardConnectionReestablisher) connection.getConnectionReestablisher(readTimeout);
				// The offline deadline is absolute wall-clock time, the current time plus
				// totalTimeout milliseconds.
				long offlineDeadline = System.currentTimeMillis() + totalTimeout;
				
				// try to determine the printer is offline
				NetworkUtils.waitForPrinterToGoOffline(this.connection, offlineDeadline);
				// after printer goes offline - call CardConnectionReestablisher 
				this.connection.close();		
				
				// Reconnecting is handed over with the handler after the connection is closed; the
				// close in finally then runs once more.
				reestablisher.reestablishConnection(handler);
			}
		}finally{
			connection.close();
			releaseMutexLocks();
		}
		
	}

	@Override
	public void updateFirmware(String firmwareFilePath) throws ConnectionException, ZebraCardException, FileNotFoundException {
		
		try {
			// The cast selects the two-argument overload with a null handler, so neither the
			// download-complete callback nor the wait for reconnection happens.
			updateFirmware(firmwareFilePath, (CardFirmwareUpdateHandler) null); 				
		} catch (DiscoveryException de) {
			// Discovery and timeout failures can only arise in the handler branch, but they are
			// still turned into ZebraCardException to match this overload's declared exceptions.
			throw new ZebraCardException (de.getLocalizedMessage(), de);						
		} catch (TimeoutException te) {
			throw new ZebraCardException (te.getLocalizedMessage(), te);						
		}		
	}
	
	// rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the cast is unchecked and the
		// original throwable is thrown; the method never returns normally, and its return type
		// only lets callers write it after throw.
		throw (T) thrown;
	}
	
}
