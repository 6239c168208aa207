/*
 * Runs queries and control operations against a card printer through one Connection: alarm and
 * general status, card counts, media, sensors, encoders, the OCP display, reset and firmware
 * update. The constructor wires a DeviceStream, a ZMTPrn and a CommandHelperUtil that share one
 * ZmotifJobVariables. It then opens the connection once to read capabilities, device and media
 * info and to build the settings and job-control providers. Almost every public operation follows
 * the same order: build the two named mutex locks, open the connection, call the helper or
 * printer, then pass the CardError and Response to CommandHelperUtil.checkForError. In a finally
 * block it closes the connection and releases the locks. Printer answers arrive as key/value maps
 * that are copied into the SDK's container objects.
 */
package com.zebra.sdk.zmotif.device.internal;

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
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ResetType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCBackup;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobControl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * The {@code ZmotifDevice} class is an implementation for Z-Series devices of
 * zMotif.
 */
public class ZmotifDevice extends DeviceUtilA {
	/**
	 * The atomic lock is named from the connection's simple name and the symbolic lock from
	 * connection.toString(). Both stay null except between a lockMutexes (or
	 * throwOnZCSeriesPrinterModel) call and the matching releaseMutexLocks.
	 */
	private MutexLock atomic = null;
	private MutexLock symbolicLock = null;
	
	/**
	 * The stream, the printer command layer and the helper built in init all work over this one
	 * DeviceIO.
	 */
	private DeviceIO device = null;
	private ZMTPrn devPrinter = null;
	private SettingsProvider settings = null;
	private JobControlProvider jobSettings = null;
	/**
	 * Each ZmotifDevice holds its own helper. Each constructor also hands the newest one to
	 * ZmotifValidatorUtil.
	 */
	private CommandHelperUtil helpers = null;
	/**
	 * The printer, the helper and ZmotifValidatorUtil all receive this same object, so job state
	 * set through any of them is visible to the others.
	 */
	private ZmotifJobVariables jobVariables = null;
	private XmlJobControl xmlJobCntrl = null;
	private final short zmtHttpPort = 80;
	private final short prnMgrHttpPort = 20532;
	/**
	 * Passed as the third argument of every CommandHelperUtil.checkForError call in this class, so
	 * all status checks here use the same alarm setting.
	 */
	private static final boolean IGNORE_ALARMS = true;

	public class ValidDevice{
		boolean isEthernetDevice = false;
        String tmpDeviceName = "";
	}
	
	/**
	 * Creates a new instance of {@link ZmotifDevice class}.
	 *
	 * @param connection	The connection type
	 */
	public ZmotifDevice(Connection connection) {
		super(connection);
		// Any failure inside init closes the connection and escapes as a ConnectionException, even
		// though the constructor declares no exception.
		init(connection);
	}
	
	/**
	 * Builds a fresh MutexLock on each call and stores it in atomic. Only releaseMutexLocks
	 * unlocks it and clears the field.
	 */
	private void ATOMIC_OPERATION(){
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
	 * Same pattern as ATOMIC_OPERATION, but the name is built from connection.toString() instead
	 * of the simple connection name.
	 */
	private void SYMBOLIC_LOCK(){
		symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}
	
	/**
	 * Reads the job's printing error code from the job status map. Any code above zero cancels
	 * that job by action ID and ends in ZebraCardException 7. A missing or non-numeric code makes
	 * Integer.parseInt throw NumberFormatException (parseInt(null) included), and that is rethrown
	 * as ZebraCardException, as is a SettingsException from the status query. Example: "0" returns
	 * quietly, while "3" cancels and throws.
	 */
	private void checkFwUpdateStatus(int jobId) throws ZebraCardException{
		String status = "";
		CardError error = new CardError();
		ZMCBase.Response response = new ZMCBase.Response();

		try {
			Map<String, String> result = helpers.getJobStatus(jobId, response, error);
			CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			status = result.get("status_printing.error_code");
			int errorCode = Integer.parseInt(status);
			if(errorCode > 0){
				// The cancel is sent before the exception, so the job is ended on the printer even
				// though updateFirmware stops at this throw.
				devPrinter.cancelAction(jobId, ZMCCancelType.ActionID.getValue(), response, error);
				throw new ZebraCardException(7, ZMTError.getErrorMap().get(7));
			}

		} catch (SettingsException e) {
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		} catch (NumberFormatException e) {
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * This function returns an encoder Info if contactless encoder presence
	 * has been detected by getCapability  
	 * @param encoderSerialNumber - serial number stored for each contactless encoder found
	 * @param serialNumber - contain key for contactless encoder presence
	 * @return Map hash map that contain the contactless encoder informations
	 */
	private Map<String, String> getContactlessEncoderInfo(String encoderSerialNumber, Map<String, String> serialNumber) {
		// Keys of the result are contactless encoder type values taken from the capabilities, and
		// every value is the same encoderSerialNumber. When the exact key exists, only it is used.
		// Otherwise each entry that Utilities.filterMap returns for that key contributes its value
		// as a key, and equal values collapse into one key. Example:
		// {internal_encoder.contactless_encoder=T} with serial S gives {T=S}. Any exception is
		// swallowed, so the caller gets whatever was added before it, possibly an empty map.
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (serialNumber.containsKey("internal_encoder.contactless_encoder")) {
				map.put(serialNumber.get("internal_encoder.contactless_encoder"), encoderSerialNumber);
			} else {
				Map<String, String> filteredMap = Utilities.filterMap("internal_encoder.contactless_encoder", serialNumber);
				for (Map.Entry<String, String> entry : filteredMap.entrySet()) {
					map.put(entry.getValue(), encoderSerialNumber);
				}
			}
		} catch (Exception e) {

		}
		return map;
	}

	/**
	 * Initialized all references in this class.
	 *
	 * @param connection	The connection type
	 */
	private void init(Connection connection){
		// Builds the layers bottom-up: the stream over the connection, the printer over the
		// stream, then the helper over both. The helper and the job variables are then linked back
		// into the printer so each layer can reach the others.
		device = new DeviceStream((Connection) connection, PrinterType.ZMOTIF);
		devPrinter = new ZMTPrn(device);
		jobVariables = new ZmotifJobVariables();
		helpers = new CommandHelperUtil(device, devPrinter, jobVariables);
		devPrinter.setHelpers(helpers);
		devPrinter.setJobVariables(jobVariables);
		xmlJobCntrl = new XmlJobControl();
		try{
			// The connection is opened here without the mutex locks. Capabilities, device and
			// media info are queried before the settings object is built from the same helper, and
			// the helper receives those settings only afterwards.
			connection.open();
			helpers.getCapabilitiesInfo(new CardError());
			helpers.getDeviceInfo(new CardError());
			helpers.getMediaInfo(new CardError());
			settings = new ZMotifSettings(connection, devPrinter, helpers);
			helpers.setSettings((ZMotifSettings) settings);
			// setCurrentTime runs after setSettings and before the close, while the connection is
			// still open.
			helpers.setCurrentTime(new CardError());
			connection.close();
			ZmotifValidatorUtil.setHelpers(helpers);
			ZmotifValidatorUtil.setJobVariables(jobVariables);
			// Created only after the connection has been closed and the validator has been handed
			// the helper. If any earlier step throws, the constructor fails instead.
			jobSettings = new ZmotifJobControl(connection, devPrinter, helpers);
		}catch (Exception ex) {
			// The close is attempted and its own failure ignored, so the exception reported is the
			// original one.
			try {
				connection.close();
			} catch (Exception e) { }
			// sneakyThrow lets this checked ConnectionException leave init and the constructor
			// without a throws clause.
			throw sneakyThrow(new ConnectionException(ex.getLocalizedMessage(), ex));
		}
	}
	
	/**
	 * Unlocks the symbolic lock first, then the atomic one, and nulls each field. A second call
	 * therefore does nothing, as in updateFirmware's finally after its early release.
	 */
	private void releaseMutexLocks(){
		if (symbolicLock != null) {
			symbolicLock.unlock();
			symbolicLock = null;
		}
		if (atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}
	
	/**
	 * Takes the locks, opens the connection and throws a SettingsException with message 65019 when
	 * the helper reports a ZC-series printer. A connection failure also becomes a
	 * SettingsException. The finally closes and releases the same lock fields that lockMutexes
	 * uses, so callers must run this check before their own lockMutexes.
	 */
	private void throwOnZCSeriesPrinterModel(CardError error) throws SettingsException {
		try{
			SYMBOLIC_LOCK();
			ATOMIC_OPERATION();
			connection.open();
			if(helpers.isZCSeriesPrinter() == true){
				throw new SettingsException(ZMTError.errorMap.get(65019));
			}
		}catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		}finally{
			// Close and release failures are swallowed here so they cannot replace the ZC-series
			// exception on its way out.
			try {
				connection.close();
			} catch (Exception e) { }
			
			try {
				releaseMutexLocks();
			} catch (Exception e) { }
		}
	}
	
	/**
	 * This function builds {@code MediaInfo} object for specified type and media values returned from printer.
	 * @param mediaType the media type
	 * @param mediaValues the media values as key/value pairs
	 * @return the media information object for specified type
	 */
    public MediaInfo buildMediaInfo(MediaType mediaType, Map<String, String> mediaValues) throws SettingsException {
		// Works on the entries Utilities.filterMap selects for the media type's value P, and looks
		// up keys of the form P.name. It returns null when nothing is selected, which
		// getMediaInformation uses to leave that media type out.
		MediaInfo ret = null;
		Map<String, String> modifiedMap = Utilities.filterMap(mediaType.getValue(), mediaValues);
		try{
			if(modifiedMap != null && modifiedMap.size() > 0) {
				ret = new MediaInfo();
				ret.oemCode = modifiedMap.get(mediaType.getValue() + ".oem_country");
				ret.type = mediaType;
				
				if(modifiedMap.containsKey(mediaType.getValue() + ".description")) {
					ret.description = modifiedMap.get(mediaType.getValue() + ".description");
				}

				// initial_size is tried before initial_length. A map with neither key leaves
				// initialSize at its default.
				if(modifiedMap.containsKey(mediaType.getValue() + ".initial_size")) {
					ret.initialSize = Integer.parseInt(modifiedMap.get(mediaType.getValue() + ".initial_size"));
				} else if(modifiedMap.containsKey(mediaType.getValue() + ".initial_length")) {
					ret.initialSize = Integer.parseInt(modifiedMap.get(mediaType.getValue() + ".initial_length"));
				}

				// panels_remaining wins over ribbon_remaining, which wins over length_remaining.
				// Example: a map holding only P.length_remaining=120 gives panelsRemaining 120. A
				// value such as "12a" fails parseInt and surfaces as SettingsException.
				if(modifiedMap.containsKey(mediaType.getValue() + ".panels_remaining")) {
					ret.panelsRemaining = Integer.parseInt(modifiedMap.get(mediaType.getValue() + ".panels_remaining"));
				} else if(modifiedMap.containsKey(mediaType.getValue() + ".ribbon_remaining")) {
					ret.panelsRemaining = Integer.parseInt(modifiedMap.get(mediaType.getValue() + ".ribbon_remaining"));
				} else if(modifiedMap.containsKey(mediaType.getValue() + ".length_remaining")) {
					ret.panelsRemaining = Integer.parseInt(modifiedMap.get(mediaType.getValue() + ".length_remaining"));
				}

				// zebra_part_number is preferred over part_number. The value is read as Object and
				// cast back to String.
				if(modifiedMap.containsKey(mediaType.getValue() + ".zebra_part_number")) {
					Object ribbonNumber = modifiedMap.get(mediaType.getValue() + ".zebra_part_number");
					ret.partNumber = (String)ribbonNumber;
				} else if(modifiedMap.containsKey(mediaType.getValue() + ".part_number")) {
					Object ribbonNumber = modifiedMap.get(mediaType.getValue() + ".part_number");
					ret.partNumber = (String)ribbonNumber;
				}
				// An absent, null or empty part number becomes "NA", so a returned MediaInfo never
				// has a null or empty partNumber.
				if (ret.partNumber == null || ret.partNumber.isEmpty() == true) {
					ret.partNumber = "NA";
				}
				if(modifiedMap.containsKey(mediaType.getValue() + ".mfg_date")) {
					ret.manufactureDate = modifiedMap.get(mediaType.getValue() + ".mfg_date");
				}
			}
		}catch(NumberFormatException nfe){
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}
		return ret;
	}

	/**
	 * Queries the printer's status and returns just its alarm code and description.
	 */
	@Override
	public AlarmInfo checkForAlarm() {
		// Asks for the reservation status into a 4096-byte scratch buffer, but only
		// response.alarmCode is used. Its text comes from
		// CommandHelperUtil.getStatusMessageString. The finally closes and releases even when
		// opening or the status call fails.
		AlarmInfo alarmInfo = null;
		CardError errorInfo = new CardError("CheckForAlarm");
        ZMCBase.Response response = new ZMCBase.Response();
		try{
			alarmInfo = new AlarmInfo();
			lockMutexes();
	        connection.open();
			byte[] camBuffer = new byte[4096]; 
			devPrinter.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), camBuffer, camBuffer.length, response, errorInfo);
            CommandHelperUtil.checkForError(errorInfo, response, IGNORE_ALARMS);
			alarmInfo.value = response.alarmCode;
			alarmInfo.description = CommandHelperUtil.getStatusMessageString(alarmInfo.value);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return alarmInfo;
	}
		
	@Override
	public void clearOCPDisplay(boolean clearStatus) throws ZebraCardException, SettingsException {
		CardError error = new CardError("clearOCPDisplay");
		try{
			// The ZC-series check takes and releases the locks on its own, so the locks are taken
			// again below for the real work.
			throwOnZCSeriesPrinterModel(error);
			lockMutexes();
	        connection.open();
	        helpers.isDeviceInSession(error);
	        
			// An empty line map, with the lock flag taken from clearStatus, is sent through
			// buildOCPDisplay with true. setOCPDisplay instead passes false and the caller's
			// lines.
			OCPDisplayInfo display = new OCPDisplayInfo();
			display.line = new HashMap<Integer, OCPLine>();
			display.lock = clearStatus;
			ZMCBase.Response response = new ZMCBase.Response();
			helpers.buildOCPDisplay(display, true, response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
        }catch(UnsupportedEncodingException ex){
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
	}
	
	@Override
	public CardCountInfo getCardCount() throws SettingsException {
		CardError error = new CardError("getCardCount");
		// The three named counters are parsed first. A missing key gives parseInt(null), which
		// throws NumberFormatException just like any non-numeric value, and the catch below turns
		// it into SettingsException.
		CardCountInfo cardCountInfo = new CardCountInfo();
		try{
			lockMutexes();
	        connection.open();
	        ZMCBase.Response response = new ZMCBase.Response();
			Map<String, String> cardCountResult = helpers.getTotalCardCount(response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			cardCountInfo.cardsInRejectBin = Integer.parseInt(cardCountResult.get("num_cards_in_reject_bin"));
			cardCountInfo.cardsRejected = Integer.parseInt(cardCountResult.get("total_cards_rejected"));
			cardCountInfo.totalCards = Integer.parseInt(cardCountResult.get("total_cards_done"));
			// Every returned entry, the three above included, is copied in the result map's
			// iteration order, and one non-numeric value anywhere fails the whole call. Example:
			// {num_cards_in_reject_bin=2, total_cards_rejected=5, total_cards_done=100} gives 2, 5
			// and 100 plus a three-entry counter map.
			cardCountInfo.cardCounterInfo = new LinkedHashMap<String, Integer>();
			for(Map.Entry<String, String> entry: cardCountResult.entrySet()) {
				cardCountInfo.cardCounterInfo.put(entry.getKey(), Integer.parseInt(entry.getValue()));
			}
		}catch(NumberFormatException nfe){
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return cardCountInfo;
	}

	/**
     * Get the command helper instance for this printer.
     *
     * @return The command helper instance.
     */
	public CommandHelperUtil getHelpers(){
	    return helpers;
	}
	
	/** 
	 * Returns the job control settings.
	 *
	 * @return The job control settings.
	 */
	public JobControlProvider getJobControlSettings()  { 
		return jobSettings;
	}
	
	/**
	 * Returns the current instance of the ZmotifJobVariables.
	 *
	 * @return The ZmotifJobVariables.
	 */
	public ZmotifJobVariables getJobVariables(){
		return jobVariables;
	}
	
	@Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() {
		CardError error = new CardError("getMagneticEncoderConfiguration");
		// Without a mag_encoder capability, the returned object keeps its defaults. With one, the
		// head type and stripe side are parsed from mag_encoder and mag_stripe by the enums'
		// fromString.
		MagneticEncoderInfo encoderInfo = new MagneticEncoderInfo();
	    Map<String, String> mapValue;
	    try {
            lockMutexes();
            connection.open();
	    	ZMCBase.Response response = new ZMCBase.Response();
		    mapValue = helpers.getCapabilitiesInfo(error);
	        CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
		    boolean bEncoder;
    	    bEncoder = mapValue.containsKey("mag_encoder");
		    
		    if (bEncoder) {
			    encoderInfo.headType = MagEncoderType.fromString(mapValue.get("mag_encoder"));
			    encoderInfo.stripeLocation = CardSide.fromString(mapValue.get("mag_stripe"));
		    }
	        
	    } finally {
            connection.close();
            releaseMutexLocks();
	    }
	    return encoderInfo;
    }

	@Override
	public List<MediaInfo> getMediaInformation() throws SettingsException {
		CardError error = new CardError("getMediaInformation");
		// Queries media info once and builds entries in the fixed order ribbon, film, top
		// laminate, bottom laminate. Any type for which buildMediaInfo returns null is left out,
		// so an empty list means no media was reported.
		List<MediaInfo> mediaList = new ArrayList<MediaInfo>();
		try{
			lockMutexes();
	        connection.open();
	        ZMCBase.Response response = new ZMCBase.Response();
	        Map<String, String> mediaInfoResult = helpers.getMediaInfo(error);
	        CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			MediaInfo media = buildMediaInfo(MediaType.Ribbon, mediaInfoResult);
			if(media != null) mediaList.add(media);
			media = buildMediaInfo(MediaType.Film, mediaInfoResult);
			if (media != null) mediaList.add(media);
			media = buildMediaInfo(MediaType.TopLaminate, mediaInfoResult);
			if(media != null) mediaList.add(media);
			media = buildMediaInfo(MediaType.BottomLaminate, mediaInfoResult);
			if(media != null) mediaList.add(media);
		}finally{
            connection.close();
            // The 50 ms pause comes after the close but before releaseMutexLocks, so it happens
            // while the locks are still held. The same order is used in the smart card and has*
            // methods.
            Sleeper.sleep(50);
            releaseMutexLocks();
		}
		return mediaList;
	}

	@Override
	public OCPDisplayInfo getOCPDisplay() throws SettingsException {
		CardError error = new CardError("getOCPDisplay");
		OCPDisplayInfo ocpDisplay = new OCPDisplayInfo();
		// The line map is set before the call, so helpers.getOCPDisplay receives an object whose
		// line map is not null. It is returned even if no lines are added.
		ocpDisplay.line = new HashMap<Integer, OCPLine>();
		try{
			throwOnZCSeriesPrinterModel(error);
			lockMutexes();
	        connection.open();
	        ZMCBase.Response response = new ZMCBase.Response();
			helpers.getOCPDisplay(ocpDisplay, response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return ocpDisplay;
	}

	@Override
	public TransferType getPrintCapability() {
		CardError error = new CardError("getPrintCapability");
		try{
			lockMutexes();
	        connection.open();
	        Map<String, String> mapValue;
			mapValue = helpers.getCapabilitiesInfo(error);
			String print_type = mapValue.get("print_type");
			// Only a print_type of "2_side", compared ignoring case, yields DualSided; every other
			// value gives SingleSided. The early return still runs the finally, so the connection
			// is closed and the locks released on both paths.
			if(print_type.equalsIgnoreCase("2_side")){
				return TransferType.DualSided;
			}
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return TransferType.SingleSided;
	}
	
	@Override
	public PrinterInfo getPrinterInformation(){
		CardError error = new CardError("getPrinterInformation");
		PrinterInfo printerInfo = new PrinterInfo();
		// Set only when this call itself locks and opens, so the finally closes and releases only
		// what this call took. When the helper's cached device info is non-empty, no lock or
		// connection is used at all.
		boolean connectionOpened = false;
		try {
			Map<String, String> mapValue = helpers.getCachedDeviceInfo();
			if(mapValue == null || mapValue.isEmpty()) {
				lockMutexes();
	        	connection.open();
	        	connectionOpened = true;
	        	ZMCBase.Response response = new ZMCBase.Response();
				mapValue = helpers.getDeviceInfo(response, error, true, false);
	            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			}
			// Each missing key becomes an empty string, so no field of the result is null. The
			// serial number alone is passed through CommandHelperUtil.decodeSerialNumber.
			printerInfo.vendor = mapValue.get("vendor") == null ? "" : mapValue.get("vendor");
			printerInfo.model = mapValue.get("printer_model") == null ? "" :  mapValue.get("printer_model");
			printerInfo.serialNumber = mapValue.get("printer_serial") == null ? "" : CommandHelperUtil.decodeSerialNumber(mapValue.get("printer_serial"));
			printerInfo.macAddress = mapValue.get("physical_address") == null ? "" : mapValue.get("physical_address");
			printerInfo.printheadSerialNumber = mapValue.get("printhead_serial") == null ? "" : mapValue.get("printhead_serial");
			printerInfo.oemCode = mapValue.get("oem_country") == null ? "" : mapValue.get("oem_country");
			printerInfo.firmwareVersion = mapValue.get("firmware_version") == null ? "" : mapValue.get("firmware_version");
			printerInfo.heaterVersion = mapValue.get("hcb_fw_version") == null ? "" : mapValue.get("hcb_fw_version");
			printerInfo.mediaVersion = mapValue.get("mab_fw_version") == null ? "" : mapValue.get("mab_fw_version");
			printerInfo.zmotifVersion = mapValue.get("zmotif_version") == null ? "" : mapValue.get("zmotif_version");
			printerInfo.feederVersion = mapValue.get("fui_fw_version") == null ? "" : mapValue.get("fui_fw_version");
			printerInfo.flipperVersion = mapValue.get("flipper_fw_version") == null ? "" : mapValue.get("flipper_fw_version");
			printerInfo.optionsVersion = mapValue.get("options_fw_version") == null ? "" : mapValue.get("options_fw_version");
			printerInfo.sensorVersion = mapValue.get("sensor_fw_version") == null ? "" : mapValue.get("sensor_fw_version");
			
			//A ZXP Series 9 reports the same model name at any resolution, so check image.print_resolution
			//Correct the model name when a 600 dpi device is discovered
			if(printerInfo.model.equalsIgnoreCase("ZXP Series 9"))
			{
				// Capabilities are first read from getCapabilitiesInfo as is. The locked, opened
				// path is taken only when that returns null or empty. A resolution other than
				// "600" leaves the model unchanged.
				mapValue = helpers.getCapabilitiesInfo(error);
				if(mapValue == null || mapValue.isEmpty()) {
					lockMutexes();
		        	connection.open();
		        	connectionOpened = true;
		        	ZMCBase.Response response = new ZMCBase.Response();
		        	mapValue = helpers.getCapabilitiesInfo(error);
		            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
				}
				String resolution = mapValue.get("image.print_resolution");
				if(resolution.equalsIgnoreCase("600"))
				{
					printerInfo.model = "ZXP Series 9 600";
				}
			}
		}finally{
			if (connectionOpened) {
	            connection.close();
	            releaseMutexLocks();
			}
		}
		
		return printerInfo;
	}
	
	@Override
	public PrinterStatusInfo getPrinterStatus(){
		CardError error = new CardError("getPrinterStatus");
		// The alarm value comes from the response, while the error code and job counters are
		// copied from helpers.generalStatus. That copy happens after getGeneralStatus and
		// checkForError, inside the same lock and open connection.
		PrinterStatusInfo status = new PrinterStatusInfo();
		status.alarmInfo = new AlarmInfo();
		status.errorInfo = new AlarmInfo();
		try{
			lockMutexes();
	        connection.open();
	        ZMCBase.Response response = new ZMCBase.Response();
			helpers.getGeneralStatus(response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			status.alarmInfo.value = response.alarmCode;
			status.alarmInfo.description = CommandHelperUtil.getStatusMessageString(status.alarmInfo.value);
			status.errorInfo.value = helpers.generalStatus.errorCode;
			status.errorInfo.description = CommandHelperUtil.getStatusMessageString(status.errorInfo.value);
			status.jobErrors = helpers.generalStatus.jobErrors;
			status.jobsActive = helpers.generalStatus.jobsActive;
			status.jobsComplete = helpers.generalStatus.jobsComplete;
			status.jobsPending = helpers.generalStatus.jobsPending;
			status.jobsTotal = helpers.generalStatus.jobsTotal;
            status.nextJobID = helpers.generalStatus.nextActionId;
			status.status = helpers.generalStatus.prnStatus;
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return status;
	}
	
	@Override
	public Map<String, String> getSensorStates() throws SettingsException {
		CardError error = new CardError("getSensorStates");
		// The empty map is replaced by the helper's result, so the caller receives whatever
		// getDeviceSensorStates returns.
		Map<String, String> states = new HashMap<String, String>();
		try{
			lockMutexes();
	        connection.open();
	        ZMCBase.Response response = new ZMCBase.Response();
			states = helpers.getDeviceSensorStates(response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return states;
	}
	
	@Override
	public Map<String, String> getSensorValues() throws SettingsException {
		CardError error = new CardError("getSensorValues");
		// As with getSensorStates, the initial map is replaced by getDeviceSensorValues' result.
		Map<String, String> values = new HashMap<String, String>();
		try{
			lockMutexes();
	        connection.open();
	        ZMCBase.Response response = new ZMCBase.Response();
			values = helpers.getDeviceSensorValues(response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return values;
	}
	
	/**
	 * Returns an instance of {@link SettingsProvider}.
	 *
	 * @return The Z-Series Settings.
	 */
	public SettingsProvider getSettings(){
		return settings;
	}
	
	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException {
		CardError error = new CardError("getSmartCardConfiguration");
		SmartCardInfo smartCardInfo = new SmartCardInfo();
		try{
			lockMutexes();
	        connection.open();
			
			// Here the ZC-series test runs after locking and opening, so its ZebraCardException
			// 65019 leaves through the finally, which closes and releases.
			if(helpers.isZCSeriesPrinter() == true){
				throw new ZebraCardException(65019, ZMTError.errorMap.get(65019));	
			}
			
			Map<String, String> capabilities;
            ZMCBase.Response response = new ZMCBase.Response();
			capabilities = helpers.getCapabilitiesInfo(error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			// The helper matches the contactless type against SmartCardEncoderType names ignoring
			// case, and defaults to Unknown when the key exists but names no type. The block below
			// repeats the same match on the same map, so the outcome does not change.
			getContactlessEncoderInfo(smartCardInfo, capabilities);
			/* Get information about presence of contactless encoder */
			if (capabilities.containsKey("internal_encoder.contactless_encoder")) {
				smartCardInfo.contactlessEncoder = SmartCardEncoderType.Unknown;
				for(SmartCardEncoderType encoderType : SmartCardEncoderType.values()){
					if(encoderType.toString().equalsIgnoreCase(capabilities.get("internal_encoder.contactless_encoder"))){
						smartCardInfo.contactlessEncoder = encoderType;
						break;
					}
				}
			}
			/* Get information about presence of contact encoder */
			if (capabilities.containsKey("internal_encoder.contact_encoding") 
				&& capabilities.get("internal_encoder.contact_encoding").equalsIgnoreCase("yes")){
				smartCardInfo.contactEncoder = SmartCardEncoderType.InternalContact;
			}
			/* Get information about presence of contact station */
			if (capabilities.containsKey("contact_station") 
				&& capabilities.get("contact_station").equalsIgnoreCase("yes")) {
				smartCardInfo.contactEncoder = SmartCardEncoderType.ExternalContact;
			}
			/* Get information about presence of Serial Number */
			if (capabilities.containsKey("internal_encoder.SerialNumber")) {
				smartCardInfo.serialNumber = capabilities.get("internal_encoder.SerialNumber");				
			} 		
		}finally{
            connection.close();
            Sleeper.sleep(50);
            releaseMutexLocks();
		}
		return smartCardInfo;
	}
	
	@Override
	public Map<String, String> getSmartCardConfigurations() {
		// Builds a map from encoder kind to serial number. Contactless type values and "contact"
		// map to the internal encoder serial, or to an empty string when none is reported;
		// "contact_station" maps to an empty string. Example: contactless type T, contact_encoding
		// "yes" and serial S give {T=S, contact=S}.
		CardError error = new CardError("getSmartCardConfigurations");
		Map<String, String> configurations;
		try{
			lockMutexes();
	        connection.open();
	        
			Map<String, String> capabilities;
            ZMCBase.Response response = new ZMCBase.Response();
			capabilities = helpers.getCapabilitiesInfo(error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			String encoderSerialNumber = "";
			if (capabilities.containsKey("internal_encoder.SerialNumber")){
				encoderSerialNumber = capabilities.get("internal_encoder.SerialNumber");				
			}	
			configurations = getContactlessEncoderInfo(encoderSerialNumber, capabilities);
			/* Get information about presence of contact encoder */
			if (capabilities.containsKey("internal_encoder.contact_encoding") 
				&& capabilities.get("internal_encoder.contact_encoding").equalsIgnoreCase("yes")){
				configurations.put("contact", encoderSerialNumber);
			}
			/* Get information about presence of contact station */
			if (capabilities.containsKey("contact_station") 
				&& capabilities.get("contact_station").equalsIgnoreCase("yes")) {
				configurations.put("contact_station", "");
			}
		}finally{
            connection.close();
            Sleeper.sleep(50);
            releaseMutexLocks();
		}
		return configurations;
	}
	
	 /**
     * Returns the XML job control.
     * 
     * @return The XML job control
     */
	public XmlJobControl getXmlJobControl(){
		return xmlJobCntrl;
	}
	
	/**
     * Returns the Zmotif Printer.
     * @return The Zmotif Printer
     */
	public ZMTPrn getZmtPrinter(){
		return devPrinter;
	}

	@Override
    public boolean hasLaminator() {
		CardError error = new CardError("hasLaminator");
		try{
			lockMutexes();
	        connection.open();
			// The helper's answer is computed before the finally runs, so the close, pause and
			// release follow it.
			return helpers.hasLaminator(error);
		}finally{
            connection.close();
            Sleeper.sleep(50);
            releaseMutexLocks();
		}
	}

	 @Override
	 public boolean hasMagneticEncoder() {
		CardError error = new CardError("hasMagneticEncoder");
		try{
			lockMutexes();
	        connection.open();
			return helpers.hasMagneticEncoder(error);
		}finally{
            connection.close();
            Sleeper.sleep(50);
            releaseMutexLocks();
		}
	 }

	@Override
	public boolean hasSmartCardEncoder() {
		CardError error = new CardError("hasSmartCardEncoder");
		boolean hasContactEncoder;
		boolean hasContactlessEncoder;
		try{
			lockMutexes();
	        connection.open();
			// Both helper queries run inside the lock. The non-short-circuit | is applied only
			// after the finally, and it is true when either kind of encoder is reported.
			hasContactEncoder = helpers.hasContactEncoder(error);
			hasContactlessEncoder = helpers.hasContactlessEncoder(error);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
		return hasContactlessEncoder | hasContactEncoder;
	}
	
	/**
	 * Locks Mutex to be used for when performing print or device instance operations.
	 */
	public void lockMutexes(){
		// The symbolic lock is created before the atomic one, and releaseMutexLocks unlocks them
		// in that same order.
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	@Override
	public void registerAlarmHandler(AlarmHandler alarmHandler) {
		// Only forwards the handler to the printer command layer; no connection or lock is used.
		devPrinter.setAlarmHandler(alarmHandler);
	}

	@Override
	public void reset() throws ZebraCardException {
		CardError error = new CardError("reset");
		try{
			lockMutexes();
	        connection.open();
	        helpers.isDeviceInSession(error);
	        ZMCBase.Response response = new ZMCBase.Response();
			// Sends a full reset through the printer layer inside the usual lock, open, check,
			// close sequence.
			devPrinter.reset(ResetType.Full.getValue(), response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
	}
	
	@Override
	public void setOCPDisplay(OCPDisplayInfo display) throws ZebraCardException, SettingsException {
		CardError error = new CardError("setOCPDisplay");
		try{
			throwOnZCSeriesPrinterModel(error);
			lockMutexes();
	        connection.open();
	        helpers.isDeviceInSession(error);
	        if(display == null ) {
				throw new ZebraCardException(65008, "Invalid [ocpDisplay] value.");
			}
			if(display.line == null) {
				throw new ZebraCardException(65008, "Invalid [ocpDisplay.line] value.");
			}
			ZMCBase.Response response = new ZMCBase.Response();
			helpers.buildOCPDisplay(display, false, response, error);
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
		}catch(UnsupportedEncodingException ex){
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		}finally{
            connection.close();
            releaseMutexLocks();
		}
	}

	@Override
	public void updateFirmware(String firmwareFilePath, final CardFirmwareUpdateHandler handler) throws ConnectionException, ZebraCardException, DiscoveryException, FileNotFoundException, TimeoutException {
		// The path is validated only after locking and opening, so a null, empty or missing file
		// still goes through the finally. Before the upload, the printer's error state is cleared
		// and a new NVM backup is saved. The whole file is then read into memory and sent as one
		// firmware-upgrade job.
		CardError error = new CardError("updateFirmware");
		byte[] fwFile = null;
		try{
			lockMutexes();
	        connection.open();
	        helpers.isDeviceInSession(error);
	        if (firmwareFilePath == null || firmwareFilePath.isEmpty()){
				throw new ZebraCardException(65008, "Invalid [firmwareFilePath] value.");
			}
			if(!new File(firmwareFilePath).exists()){
				throw new FileNotFoundException(firmwareFilePath + " does not exist.");
			}
			
			ZMCBase.Response response = new ZMCBase.Response();
			Map<String, String> info = helpers.getDeviceInfo(error);
			// The model is read while the printer is still running the old firmware. The handler
			// branch below uses it to choose how to wait for the restart.
			String model = info.get("printer_model");
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

			devPrinter.clearError(response, error);
			devPrinter.nvmBackup(ZMCBackup.zZMCSaveNewBackup.getValue(), null, 0, response, error);
			
			try {
				fwFile = FileUtils.read(firmwareFilePath);
			} catch (IOException e) {
				throw new ZebraCardException(e.getLocalizedMessage(), e);
			}
			
			int jobId;
			// With a handler, byte progress from sendJob is forwarded through an anonymous
			// ProgressMonitor to handler.progressUpdate. Without one, the overload that takes no
			// monitor is used.
			if(handler != null) {
				jobId = devPrinter.sendJob(fwFile.length, ZMCJobType.zZMCUpgradeFirmware, 
						fwFile, error,
						new ProgressMonitor() {

							@Override
							public void updateProgress(int numberBytes, int totalSize) {
								handler.progressUpdate(numberBytes, totalSize);
							}
						});
			} else {
				jobId = devPrinter.sendJob(fwFile.length, ZMCJobType.zZMCUpgradeFirmware, 
						fwFile, error);
			}
			
            CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			
			checkFwUpdateStatus(jobId);
			// Cached info is cleared only after checkFwUpdateStatus returns without throwing.
			helpers.clearAllCachedInfo();
			// Only the handler path waits for the restart. It releases the locks early and gets a
			// reestablisher allowed 3 * 60 * 1000 = 180000 ms to regain the connection. It then
			// waits 12 s for models starting with "zc", or for the ZMotif load otherwise, and
			// waits for the printer to go offline before closing and reconnecting.
			if (handler != null) {
				handler.firmwareDownloadComplete();
				releaseMutexLocks();
				long milliSecondsTillRegainConnection = 3 * 60 * 1000;
				CardConnectionReestablisher cardConnectionReestablisher = (CardConnectionReestablisher)connection.getConnectionReestablisher(milliSecondsTillRegainConnection);
				if (model.toLowerCase(Locale.US).startsWith("zc")) {
					Sleeper.sleep(12000);
				} else {	
					helpers.waitForZmotifFwLoadToComplete(connection, handler);
				}
				// An absolute deadline, 10 * 60 * 1000 = 600000 ms after the current clock time,
				// for the printer to drop offline.
				long timeLimit = System.currentTimeMillis() + 10 * 60 * 1000;
				NetworkUtils.waitForPrinterToGoOffline(connection, timeLimit);
				connection.close();
				cardConnectionReestablisher.reestablishConnection(handler);
			}
		}finally{
            // After the early release in the handler path, both lock fields are null, so this
            // release does nothing there.
            connection.close();
            releaseMutexLocks();
		}
	}
		
	/**
	 * Leaves contactlessEncoder untouched when the capability key is absent. Otherwise it sets
	 * Unknown and replaces it with the first SmartCardEncoderType whose name equals the reported
	 * value, ignoring case.
	 */
	private void getContactlessEncoderInfo(SmartCardInfo smartCardInfo, Map<String, String> capabilities) {
		/* Get information about presence of contactless encoder */
		if (capabilities.containsKey("internal_encoder.contactless_encoder")) {
			smartCardInfo.contactlessEncoder = SmartCardEncoderType.Unknown;
			for(SmartCardEncoderType encoderType : SmartCardEncoderType.values()){
				if(encoderType.toString().equalsIgnoreCase(capabilities.get("internal_encoder.contactless_encoder"))){
					smartCardInfo.contactlessEncoder = encoderType;
					break;
				}
			}
		}
	}

	@Override
	public void updateFirmware(String firmwareFilePath) throws ConnectionException, ZebraCardException, FileNotFoundException {
		try {
			// Calls the full overload with no handler, so there is no progress reporting and no
			// wait for the printer to come back. Its DiscoveryException and TimeoutException are
			// rewrapped as ZebraCardException to fit this method's throws clause.
			updateFirmware(firmwareFilePath, null);
		} catch (DiscoveryException e) {
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		} catch (TimeoutException e) {
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Throws the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original checked exception is thrown
		// unchanged. At the call site T is inferred as an unchecked type, and the RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
