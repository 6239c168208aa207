package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.enumerations.MediaType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.util.internal.StringUtilities;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.common.internal.Common;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;
import com.zebra.sdk.zmotif.enumerations.internal.ResetType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The Class CommandHelperUtil.
 */
public class CommandHelperUtil {
	
	/** The OCP line 2. */
	private static final int OCP_LINE_2 = 0x2;
	
	/** The OCP line 4. */
	private static final int OCP_LINE_4 = 0x4;
	
	/** The OCP line 5. */
	private static final int OCP_LINE_5 = 0x5;
	
	/** The OCP line 6. */
	private static final int OCP_LINE_6 = 0x6;
	
	/** The OCP polling interval, in milliseconds. */
	private static final int OCP_POLLING_INTERVAL = 4000;
	
	/** The ZMT prn. */
	private ZMTPrn zmtPrn = null;
	
	/** The job variables. */
	private ZmotifJobVariables jobVariables = null;
	
	/** The ignore alarms. */
	private static final boolean IGNORE_ALARMS = true;
	
	/** The settings. */
	private SettingsProvider settings = null;
	
	/** The dev io. */
	static DeviceIO devIO;
	
	// Cached info
	/** The device info. */
	// Device information
	protected Map<String, String> deviceInfo = null;
	
	/** The capabilities info. */
	protected Map<String, String> capabilitiesInfo = null;
	
	/** The media info. */
	protected Map<String, String> mediaInfo = null;
	
	/**
	 * Instantiates a new command helper util.
	 *
	 * @param dev the dev
	 * @param prn the prn
	 * @param jobVar the job var
	 */
	public CommandHelperUtil(DeviceIO dev, ZMTPrn prn, ZmotifJobVariables jobVar) {
		// devIO is static, so every new instance replaces the value seen by all instances.
		devIO = dev;
		zmtPrn = prn;
		jobVariables = jobVar;
	}

	/**
	 * Builds the hash.
	 *
	 * @param keyBytes the key bytes
	 * @param data the data
	 * @return the string
	 */
	private String buildHash(byte[] keyBytes, byte[] data) {
		byte[] bytes = null;
		try {
			String algorithmName = "HmacSHA1";
			// The algorithm depends on the printer model, so both host and printer must agree. ZC
			// models use HmacSHA256, all others HmacSHA1.
			if (isZCSeriesPrinter())
				algorithmName = "HmacSHA256";

			Mac mac = Mac.getInstance(algorithmName);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithmName);
			mac.init(secretKey);
			bytes = mac.doFinal(data);
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			throw sneakyThrow(e);
		}

		return StringUtilities.byteArrayToHexString(bytes);
	}

	/**
	 * Builds the authentication code.
	 *
	 * @param nonce the nonce
	 * @param error the error
	 * @return the string
	 */
	public String buildAuthenticationCode(String nonce, CardError error) {
		Map<String, String> devInfo = getDeviceInfo(error);
		
		// printer_serial must parse as a decimal int, otherwise NumberFormatException is thrown.
		Integer serialNumber = Integer.parseInt(devInfo.get("printer_serial"));
		String printerModel = devInfo.get("printer_model");

		ByteBuffer swappedInt;
		ByteBuffer swappedLong;
		int intLength = Integer.SIZE / 8;
		int modelLength = 12;
		// The authentication block is 20 bytes: bytes 0 to 11 hold the model, 12 to 15 the serial
		// number, and 16 to 19 the first four bytes of the nonce.
		byte[] authenticationData = new byte[20];

		// Get the printer model and store into the output array
		byte[] modelBytes = printerModel.getBytes();
		byte[] model = new byte[modelLength];
		// The model must encode to at most 12 bytes, or this copy throws. Shorter models are
		// zero-padded to 12 bytes.
		System.arraycopy(modelBytes, 0, model, 0, modelBytes.length);
		System.arraycopy(model, 0, authenticationData, 0, modelLength);

		// Serial number stored in output array
		swappedInt = ByteBuffer.allocate(4).putInt(Common.swapInt(serialNumber));
		byte[] serialNumberBytes = swappedInt.array();
		System.arraycopy(serialNumberBytes, 0, authenticationData, modelLength,
				serialNumberBytes.length);

		// Printer data: only the first 4 bytes of the swapped nonce are used
		long fullNonce = Long.parseLong(nonce, 16);
		swappedLong = ByteBuffer.allocate(8).putLong(Common.swapLong(fullNonce));
		byte[] nonceBytes = swappedLong.array();
		System.arraycopy(nonceBytes, 0, authenticationData, (modelLength + intLength), intLength);

		// Build the hash of the data
		return buildHash(jobVariables.getHostAuthenticationKey(), authenticationData);
	}

	/**
	 * Builds the job control.
	 *
	 * @param secInfo the sec info
	 * @param e the e
	 * @return the byte[]
	 * @throws ZebraCardException the zebra card exception
	 * @throws SettingsException the settings exception
	 */
	public byte[] buildJobControl(SecurityInfo secInfo, CardError e)
			throws ZebraCardException, SettingsException {
		String xmlString;
		byte[] jobControlCommand;
		
		try {
			xmlString = XmlBuilder.buildJobControl();

			if (secInfo.encryptionEnabled && jobVariables.encryptionType == EncryptionType.AES && jobVariables.shouldEncryptJobControlData()) {
				byte[] xmlBytes = xmlString.getBytes("ISO-8859-1");
				jobControlCommand = encryptData(xmlBytes);
				// A null result means encryptData had no key or failed, and it is reported as
				// error 65020.
				if (jobControlCommand == null) {
					throw new ZebraCardException(65020, "Data encryption key required.");
				}
			} else {
				jobControlCommand = xmlString.getBytes("ISO-8859-1");
			}

			Response zmcResponse = new Response();
			
			// Throw if an error has already been reported
			checkForError(e, zmcResponse, IGNORE_ALARMS);

			return jobControlCommand;
		} catch (UnsupportedEncodingException uee) {
			throw new SettingsException(uee.getLocalizedMessage(), uee);
		}
	}

	/**
	 * Builds the job status info.
	 *
	 * @param jobStatus the job status
	 * @param zmcResponse the zmc response
	 * @return the job status info
	 */
	public JobStatusInfo buildJobStatusInfo(Map<String, String> jobStatus,
			Response zmcResponse) {
		JobStatusInfo statusInfo = new JobStatusInfo();

		statusInfo.errorInfo = new AlarmInfo();
		// The error code and copy counts must be numeric and present, or parseInt throws.
		statusInfo.errorInfo.value = Integer.parseInt(jobStatus.get("status_printing.error_code"));
		statusInfo.errorInfo.description = getStatusMessageString(statusInfo.errorInfo.value);

		statusInfo.alarmInfo = new AlarmInfo();
		statusInfo.alarmInfo.value = zmcResponse.alarmCode;
		statusInfo.alarmInfo.description = getStatusMessageString(statusInfo.alarmInfo.value);
		
		
		statusInfo.cardPosition = jobStatus.get("status_printing.position_in_transport");
		statusInfo.contactlessSmartCard = jobStatus.get("status_contactless.contactless_state");
		statusInfo.contactSmartCard = jobStatus.get("status_contact.contact_state");
		statusInfo.copiesCompleted = Integer.parseInt(jobStatus.get("status_printing.copies_done"));
		statusInfo.copiesRequested = Integer.parseInt(jobStatus.get("status_printing.copies_total_specified"));
		statusInfo.magneticEncoding = jobStatus.get("status_mag.mag_state");
		statusInfo.printStatus = jobStatus.get("status_printing.print_state");
		// The job counts as ready only when the value is exactly "yes".
		statusInfo.readyForNextJob = jobStatus.get("ready_for_next_job").equals("yes");

		return statusInfo;
	}

	/**
	 * Builds the oCP display.
	 *
	 * @param ocpDisplay the ocp display
	 * @param immediate the immediate
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @throws SettingsException the settings exception
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public void buildOCPDisplay(OCPDisplayInfo ocpDisplay, boolean immediate, ZMCBase.Response zmcResponse, 
			CardError e) throws SettingsException, UnsupportedEncodingException {
		// Build the OCP Display XML command
		String ocpDispXML = XmlBuilder.buildOCPDisplay(ocpDisplay, immediate);
		byte[] xmlAsByteArray = ocpDispXML.getBytes("ISO-8859-1");
		
		zmtPrn.displayOCPMessage(xmlAsByteArray, zmcResponse, e);
	}

	/**
	 * Check for error.
	 *
	 * @param error the error
	 * @param zmcResponse the zmc response
	 * @param ignoreAlarms the ignore alarms
	 * @throws ZebraCardException the zebra card exception
	 */
	public static void checkForError(CardError error, Response zmcResponse,	boolean ignoreAlarms) {
		try {
			// Every call in this class passes IGNORE_ALARMS, so only an error ID above zero raises
			// an exception from here. Alarm codes do not.
			if (error.getID() > 0) {
				throw new ZebraCardException(error.getID(),	error.getDesc());
			} else if (!ignoreAlarms && zmcResponse.alarmCode > 0) {
				generateException(zmcResponse.alarmCode, error);
			}
		} catch (Throwable t) {
			// sneakyThrow rethrows checked exceptions such as ZebraCardException without declaring
			// them. Callers must not rely on the throws clause to see every failure.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Check for smart card.
	 *
	 * @param error the error
	 * @throws ZebraCardException the zebra card exception
	 */
	public void checkForSmartCard(CardError error) throws ZebraCardException {
		if (!hasContactEncoder(error) && !hasContactlessEncoder(error)) {
			throw new ZebraCardException(65013, ZMTError.getErrorMap().get(65013));
		}
	}

	/**
	 * Check for wireless.
	 *
	 * @param e the e
	 * @throws ZebraCardException the zebra card exception
	 */
	public void checkForWireless(CardError e) throws ZebraCardException {
		Response zmcResponse = new Response();

		Map<String, String> deviceInfo = getCapabilitiesInfo(e);
		checkForError(e, zmcResponse, CommandHelperUtil.IGNORE_ALARMS);

		Map<String, String> filterMap = Utilities.filterMap("device_ports", deviceInfo);
		boolean hasWifi = false;
		for (Map.Entry<String, String> entry : filterMap.entrySet()) {
			// Any device_ports entry that contains "wifi" counts as wireless support.
			if (entry.getValue().contains("wifi")) {
				hasWifi = true;
			}
		}

		if (!hasWifi) {
			throw new ZebraCardException(65024, ZMTError.getErrorMap().get(65024));
		}
	}

	/**
	 * Clear all cached info.
	 */
	public void clearAllCachedInfo() {
		clearAllJobVariables();
		clearAllConfigVariables();
		clearAllCapabilitiesVariables();
	}

	/**
	 * Clear all capabilities variables.
	 */
	public void clearAllCapabilitiesVariables() {
		// The cache field starts out null and is only assigned by a fetch. Clearing before the
		// first fetch does nothing.
		if (capabilitiesInfo != null)
			capabilitiesInfo.clear();
	}

	/**
	 * Clear all config variables.
	 */
	public void clearAllConfigVariables() {
		// The field starts out null and is only assigned by a fetch. Clearing before the first
		// fetch does nothing.
		if (deviceInfo != null)
			deviceInfo.clear();
	}

	/**
	 * Clear all job variables.
	 */
	public void clearAllJobVariables() {
		jobVariables.resetJobVariables();
	}

	/**
	 * Encrypt data.
	 *
	 * @param data the data
	 * @return the byte[]
	 */
	public byte[] encryptData(byte[] data) {
		PaddedBufferedBlockCipher cipher;
		byte[] iv;
		byte[] result = null;

		try {
			// Returns null when there is no encryption key, when data is null, or when any crypto
			// call fails. Failures are only printed to standard output.
			if (jobVariables.getEncryptionKey() != null && data != null) {
				cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(
						new AESEngine()));
				// A fresh random IV of one AES block (16 bytes) is drawn on every call, so
				// identical input encrypts differently each time.
				iv = new byte[cipher.getBlockSize()];
				(new SecureRandom()).nextBytes(iv);

				ParametersWithIV ivAndKey = new ParametersWithIV(
						new KeyParameter(jobVariables.getEncryptionKey()), iv);
				// The key must be 16, 24 or 32 bytes long for AES. Any other length fails here and
				// null is returned.
				cipher.init(true, ivAndKey);

				byte[] buf = new byte[cipher.getOutputSize(data.length)];
				int len = cipher.processBytes(data, 0, data.length, buf, 0);
				len += cipher.doFinal(buf, len);

				// The output is the IV followed by the padded CBC ciphertext. For example, 20
				// input bytes pad to 32 bytes of ciphertext, so the result is 16 + 32 = 48 bytes.
				// The receiver must read the first block as the IV.
				result = new byte[iv.length + len];
				System.arraycopy(iv, 0, result, 0, iv.length);
				System.arraycopy(buf, 0, result, iv.length, len);
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}

		return result;
	}
	
	/**
	 * Generate exception.
	 *
	 * @param alarmCode the alarm code
	 * @param errorInfo the error info
	 * @throws ZebraCardException the zebra card exception
	 */
	private static void generateException(int alarmCode, CardError errorInfo) throws ZebraCardException {
		// The message is looked up by the ID stored in errorInfo after it has been set, not by
		// alarmCode directly.
		errorInfo.ERRSET_ID(alarmCode);
		throw new ZebraCardException(errorInfo.getID(),
				ZMTError.errorMap.get(errorInfo.getID()));
	}

	/**
	 * Gets the all settings.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the all settings
	 * @throws SettingsException the settings exception
	 */
	public Map<String, Setting> getAllSettings(ZMCBase.Response zmcResponse,
			CardError e) throws SettingsException, ZebraCardException {
		String configXML;
		byte[] responseData = null;
		Map<String, Setting> settingsMap = new LinkedHashMap<String, Setting>();

		responseData = new byte[80 * 1024];
		zmtPrn.getConfiguration(responseData, responseData.length, zmcResponse, e);

		if (e.getID() == 0) {
			// Only dataLength bytes are decoded. An error leaves the map empty.
			configXML = new String(responseData, 0, zmcResponse.dataLength)
					.trim();
			settingsMap = XmlParser.buildSettingsMap(configXML);
		}

		return settingsMap;
	}
	
	/**
	 * Returns the live cached map, not a copy, or null before the first fetch.
	 */
	public Map<String, String> getCachedDeviceInfo() {
		return deviceInfo;
	}
	
	/**
	 * Gets the calibration lut data.
	 *
	 * @param printerSetting the printer setting
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @return the calibration lut data
	 */
	public String getCalibrationLutData(CalibrationTable printerSetting, Response zmcResponse, CardError error) {
		byte[] responseData = new byte[80 * 1024];
		String devCapabilitiesXML = "";
		
		zmtPrn.getCalibrationLutData(printerSetting, responseData, responseData.length, zmcResponse, error);
		if (error.getID() == 0) {
			devCapabilitiesXML = new String(responseData, 0, zmcResponse.dataLength).trim();
		}
		return devCapabilitiesXML;
	}
	
	/**
	 * Gets the capabilities.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the capabilities
	 * @throws ZebraCardException the zebra card exception
	 */
	public Map<String, String> getCapabilities(Response zmcResponse, CardError e) throws ZebraCardException {
		String capabilitiesXML;
		byte[] responseData = null;
		// The cache is replaced first, so after a failure it is empty rather than stale.
		capabilitiesInfo = new LinkedHashMap<String, String>();

		responseData = new byte[80 * 1024];
		zmtPrn.getCapabilities(ZMCCapabilities.zZMCStandard
				.getValue(), responseData, responseData.length, zmcResponse, e);
		
		// An error, or a successful reply that carries no data, is thrown as a ZebraCardException.
		if (e.getID() == 0 && zmcResponse.dataLength > 0) {
			capabilitiesXML = new String(responseData, 0, zmcResponse.dataLength).trim();
			capabilitiesInfo = XmlParser.buildMapFromXmlDocument(capabilitiesXML);
		}
		else {
			if (e.getID() == 0)
				e.ERRSET_ID(65007);
			throw new ZebraCardException(e.getID(),	ZMTError.errorMap.get(e.getID()));
		}

		return capabilitiesInfo;
	}

	/**
	 * Gets the capabilities info.
	 *
	 * @param error the error
	 * @return the capabilities info
	 * @throws ZebraCardException the zebra card exception
	 */
	public Map<String, String> getCapabilitiesInfo(CardError error) {
		try {
			// Fetched once and reused. Exceptions from the fetch propagate unchecked through
			// sneakyThrow.
			if (capabilitiesInfo == null || capabilitiesInfo.size() == 0) {
				capabilitiesInfo = getCapabilities(new ZMCBase.Response(), error);
			}

			return capabilitiesInfo;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Gets the card information.
	 *
	 * @param cardType the card type
	 * @param error the error
	 * @return the card information
	 * @throws ZebraCardException the zebra card exception
	 * @throws SettingsException the settings exception
	 */
	public CardTypeInfo getCardInformation(String cardType, CardError error) throws ZebraCardException, SettingsException {
		boolean found = false;
		CardTypeInfo cardInfo = new CardTypeInfo();
		
		Response zmcResponse = new Response();
		if (jobVariables.cardValues.isEmpty()) {
			getCardTypes(zmcResponse, error);
			checkForError(error, zmcResponse, CommandHelperUtil.IGNORE_ALARMS);
		}

		// availableCards must hold at least cardValues.size() entries, because the loop bound is
		// taken from cardValues.
		for (int i = 0; i < jobVariables.cardValues.size(); i++) {
			if (jobVariables.availableCards[i].description.equalsIgnoreCase(cardType)) {
				// The cached entry itself is returned, so the "NA" part number below is written
				// back into the cache.
				cardInfo = jobVariables.availableCards[i].cardInfo;
				if(cardInfo.partNumber.isEmpty()) { cardInfo.partNumber = "NA";}
				found = true;
				break;
			}
		}

		if (!found) {
			throw new ZebraCardException(65008, "Invalid/Unknown card type.");
		}

		return cardInfo;
	}

	/**
	 * Gets the card types.
	 *
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @throws SettingsException the settings exception
	 */
	public void getCardTypes(Response zmcResponse, CardError error) throws SettingsException {
		byte[] responseData;
		String mediaCapabilitiesXML;

		responseData = new byte[80 * 1024];
		zmtPrn.getCapabilities(ZMCCapabilities.zZMCMedia.getValue(), responseData, responseData.length, zmcResponse, error);
		if (error.getID() == 0 && zmcResponse.dataLength > 0) {
			mediaCapabilitiesXML = new String(responseData, 0, zmcResponse.dataLength).trim();
			XmlParser.parseCards(mediaCapabilitiesXML, jobVariables.cardValues, jobVariables.availableCards);
		}
	}

	/**
	 * Gets the card type from settings.
	 *
	 * @param useJobSettings the use job settings
	 * @param error the error
	 * @return the card type from settings
	 * @throws SettingsException the settings exception
	 */
	private String getCardType(Map<String, Setting> useJobSettings,	CardError error) throws SettingsException {
		String cardTypeString = "";
		int cardTypeValue;

		Response response = new Response();
		if (jobVariables.cardValues.isEmpty()) {
			getCardTypes(response, error);
			checkForError(error, response, CommandHelperUtil.IGNORE_ALARMS);
		}

		// Get card type
		cardTypeValue = Integer.parseInt(useJobSettings.get("card.type").getValue());
		// The value must be less than the number of cards. For example, with 3 cards, 2 passes and
		// 3 yields "". A match is then searched by type, not by index.
		if (cardTypeValue + 1 <= jobVariables.cardValues.size()) {
			for (int i = 0; i < jobVariables.cardValues.size(); i++) {
				if (jobVariables.availableCards[i].type == cardTypeValue) {
					cardTypeString = jobVariables.cardValues.get(i);
					break;
				}
			}
		}

		return cardTypeString;
	}

	/**
	 * Fills in the host's current date and time.
	 *
	 * @param curTime the cur time
	 */
	private void getCurrentTime(currentTime curTime) {
		Calendar cal = Calendar.getInstance();
		
		// Calendar months are zero-based, so 1 is added to give 1 to 12. The year stays an int
		// because it does not fit in a byte.
		curTime.month = (byte) (cal.get(Calendar.MONTH) + 1);
		curTime.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
		curTime.year = cal.get(Calendar.YEAR);
		curTime.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
		curTime.minute = (byte) cal.get(Calendar.MINUTE);
	}

	/**
	 * Gets the I2C error stats.
	 *
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @return the I2C stats
	 */
	public String getI2CStats(Response zmcResponse, CardError error) {
		String I2C_Stats = "";
		byte[] responseData = new byte[32 * 128];

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCI2CErrStats.getValue(), responseData,
				responseData.length, zmcResponse, error);

		if (error.getID() == 0) {
			I2C_Stats = new String(responseData, 0, zmcResponse.dataLength).trim();
		}

		return I2C_Stats;
	}

	/**
	 * Gets the data.
	 *
	 * @param dataKey the data key
	 * @param dataSources the data sources
	 * @param error the error
	 * @param response the response
	 * @return the data
	 * @throws ZebraCardException the zebra card exception
	 * @throws SettingsException the settings exception
	 */
	public Map<Integer, String> getData(int dataKey, EnumSet<DataSource> dataSources, CardError error, ZMCBase.Response response)
			throws ZebraCardException, SettingsException {
		
		Map<Integer, String> graphicImageData = new LinkedHashMap<Integer, String>();
		
		int sourceValue = 0;
		byte[] responseData = new byte[4096];
		
		for (DataSource source : dataSources) {
			// The selected sources are combined into one bit mask for a single request.
			sourceValue |= source.getValue();
		}
		zmtPrn.getData(sourceValue, responseData, response, error);
		
		if (error.getID() == 0 && response.dataLength > 0) {
			String dataResponse = new String(responseData, 0, response.dataLength).trim();
			graphicImageData = XmlParser.parseGetData(dataResponse, dataKey, sourceValue, error);
			checkForError(error, response, CommandHelperUtil.IGNORE_ALARMS);
			
			// decode the image data parsed from the response
			for (Map.Entry<Integer, String> entry : graphicImageData.entrySet()) {
				// Replacing values for existing keys is not a structural change, so it is allowed
				// while iterating a LinkedHashMap.
				graphicImageData.put(entry.getKey(), ZmotifValidatorUtil.xmlDecodeData(entry.getValue()));
			}
		}
		
		return graphicImageData;
	}

	/**
	 * Gets the device info.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @param printerData the printer data
	 * @param forceGet the force get
	 * @return the device info
	 */
	public Map<String, String> getDeviceInfo(Response zmcResponse, 
			CardError e, boolean printerData, boolean forceGet) {
		
		String deviceInfoXML;
		byte[] responseData = null;
		
		// The cache is replaced before the request, so a failed read leaves it empty and
		// getDeviceInfo(CardError) fetches again next time.
		deviceInfo = new LinkedHashMap<String, String>();

		responseData = new byte[4 * 1024];
		zmtPrn.getPrinterID(responseData, responseData.length, zmcResponse, e, printerData);
		if (e.getID() == 0) {
			deviceInfoXML = new String(responseData, 0, zmcResponse.dataLength).trim();
			deviceInfo = XmlParser.buildMapFromXmlDocument(deviceInfoXML);
		}

		return deviceInfo;
	}
	
	/**
	 * Gets the device sensor states.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the device sensor states
	 * @throws SettingsException the settings exception
	 */
	public Map<String, String> getDeviceSensorStates(Response zmcResponse, CardError e) throws SettingsException {
		Map<String, String> sensorStates;
		Map<String, String> filterStates = new LinkedHashMap<String, String>();
		String deviceSensorsXML;
		byte[] responseData = null;

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), responseData, responseData.length, zmcResponse, e);
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				deviceSensorsXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				sensorStates = XmlParser.buildMapFromXmlDocument(deviceSensorsXML);
				filterStates = Utilities.filterMap("sensor_states", sensorStates);
			}
		}
		
		return filterStates;
	}
	
	/**
	 * Gets the device sensor values.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the device sensor values
	 * @throws SettingsException the settings exception
	 */
	public Map<String, String> getDeviceSensorValues(Response zmcResponse, CardError e) throws SettingsException {
		Map<String, String> sensorValues;
		Map<String, String> filterValues = new LinkedHashMap<String, String>();
		String deviceSensorsXML;
		byte[] responseData = null;

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), responseData, responseData.length, zmcResponse, e);
		if (e.getID() == 0 && zmcResponse.dataLength > 0) {
			deviceSensorsXML = new String(responseData, 0, zmcResponse.dataLength).trim();
			sensorValues = XmlParser.buildMapFromXmlDocument(deviceSensorsXML);
			filterValues = Utilities.filterMap("sensor_values", sensorValues);
		}
		return filterValues;
	}
	
	/** The general status. */
	public GeneralStatusInfo generalStatus = new GeneralStatusInfo();
	
	/**
	 * The Class GeneralStatusInfo.
	 */
	public class GeneralStatusInfo {
		
		/** The alarm bits. */
		public long alarmBits = 0;
		
		/** The avail mempool. */
		public int availMempool = 0;
		
		/** The error code. */
		public int errorCode = 0;
		
		/** The job errors. */
		public int jobErrors = 0;
		
		/** The failed fw loads. */
		public int failedFwLoads = 0;
		
		/** The next action id. */
		public int nextActionId = 0;
		
		/** The jobs pending. */
		public int jobsPending = 0;
		
		/** The jobs active. */
		public int jobsActive = 0;
		
		/** The jobs cancelled. */
		public int jobsCancelled = 0;
		
		/** The jobs complete. */
		public int jobsComplete = 0;
		
		/** The jobs total. */
		public int jobsTotal = 0;
		
		/** The param chg counter. */
		public int paramChgCounter = 0;
		
		/** The prn status. */
		public String prnStatus;
		
		/** The lam status. */
		public String lamStatus;
		
		/** The printer lock state. */
		public String printerLockState;
	}

	/**
	 * Reads the general status into {@link #generalStatus}.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 */
	public void getGeneralStatus(Response zmcResponse, CardError e) {
		String generalStatusXML;
		byte[] responseData = null;
		
		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCGeneral.getValue(), responseData, responseData.length, zmcResponse, e);
		
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				generalStatusXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				// The parser writes into this instance's generalStatus, so concurrent readers see
				// a partly updated object.
				XmlParser.parseGeneralStatus(generalStatusXML, this);
			}
		}
	}

	/**
	 * Gets the graphics encryption type.
	 *
	 * @param secInfo the sec info
	 * @return the graphics encryption type
	 */
	public short getGraphicsEncryptionType(SecurityInfo secInfo) {
		// Returns 1 only when encryption is enabled, graphics encryption is requested and the type
		// is AES, otherwise 0.
		return ((secInfo.encryptionEnabled)
				&& (jobVariables.shouldEncryptGraphicsData()) 
				&& (jobVariables.encryptionType == EncryptionType.AES)) 
				? (short)1 : (short)0;
	}

	/**
	 * Reads the job list.
	 *
	 * @param jobList the job list
	 * @param zmcResponse the zmc response
	 * @param e the e
	 */
	public void getJobList(List<JobStatus> jobList, Response zmcResponse,
			CardError e) {
		String jobListXML;
		byte[] responseData = null;

		responseData = new byte[80 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCJobQueue.getValue(), responseData,
				responseData.length, zmcResponse, e);

		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				jobListXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				XmlParser.parseJobList(jobListXML, jobList);
			}
		}
	}
	
	/**
	 * Gets the job status.
	 *
	 * @param actionID the action id
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the job status
	 */
	public Map<String, String> getJobStatus(int actionID, Response zmcResponse,	CardError e) throws SettingsException {
		Map<String, String> jobStatus = new LinkedHashMap<String, String>();
		String jobStatusXML;
		byte[] responseData = null;

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(actionID, ZMCGetStatus.zZMCJobStatus.getValue(), responseData,
				responseData.length, zmcResponse, e);
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				jobStatusXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				jobStatus = XmlParser.buildMapFromXmlDocument(jobStatusXML);
			}
			
		}

		return jobStatus;
	}

	/**
	 * Gets the job variables.
	 *
	 * @return the job variables
	 */
	public ZmotifJobVariables getJobVariables() {
		return jobVariables;
	}

	/**
	 * Gets the laminate info.
	 *
	 * @param error the error
	 * @return the laminate info
	 * @throws SettingsException the settings exception
	 */
	public Map<String, String> getLaminateInfo(CardError error) throws SettingsException {
		Map<String, String> topLaminate;
		Map<String, String> bottomLaminate;
		Map<String, String> laminateInfo = new LinkedHashMap<String, String>();

		Map<String, String> tempHash = new HashMap<String, String>();
		// The media info is copied into a HashMap first, so the source order is not kept. Top
		// laminate keys are added before bottom ones.
		tempHash.putAll(this.getMediaInfo(error));

		// Get Top Laminate information
		topLaminate = Utilities.filterMap(MediaType.TopLaminate.getValue(), tempHash);
		laminateInfo.putAll(topLaminate);

		// Get Bottom Laminate information
		bottomLaminate = Utilities.filterMap(MediaType.BottomLaminate.getValue(), tempHash);
		laminateInfo.putAll(bottomLaminate);

		return laminateInfo;
	}

	/**
	 * Gets the laminator sensor states.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the laminator sensor states
	 */
	public Map<String, String> getLaminatorSensorStates(Response zmcResponse, CardError e) {
		Map<String, String> sensorStates;
		Map<String, String> filterStates = new LinkedHashMap<String, String>();
		String deviceSensorsXML;
		byte[] responseData = null;

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), responseData, responseData.length, zmcResponse, e);
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				deviceSensorsXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				sensorStates = XmlParser.buildMapFromXmlDocument(deviceSensorsXML);
				filterStates = Utilities.filterMap("laminator_sensor_states", sensorStates);
			}
		}
		return filterStates;
	}

	/**
	 * Gets the laminator sensor values.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the laminator sensor values
	 */
	public Map<String, String> getLaminatorSensorValues(Response zmcResponse, CardError e) {
		Map<String, String> sensorValues;
		Map<String, String> filterValues = new LinkedHashMap<String, String>();

		String deviceSensorsXML;
		byte[] responseData = null;

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), responseData, responseData.length, zmcResponse, e);
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				deviceSensorsXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				sensorValues = XmlParser.buildMapFromXmlDocument(deviceSensorsXML);
				filterValues = Utilities.filterMap("laminator_sensor_values", sensorValues);
			}
		}

		return filterValues;
	}

	/**
	 * Gets the log.
	 *
	 * @param type the type
	 * @param fullData the full data
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the log
	 * @throws ZebraCardException the zebra card exception
	 */
	public String getLog(LogType type, boolean fullData, Response zmcResponse, CardError e) throws ZebraCardException {
		boolean getLog = false;
		// 64 KB is the starting size for the other log types, and they grow the same way on 3009.
		int bufferSize = 64 * 1024;

		// The Errors, Clean Event, and Service Information logs are small.
		// Try 6K, and grow by 2K if needed.
		switch (type) {
			case Errors:
			case CleanEvents:
			case Service:
				bufferSize = 6 * 1024;
				break;
		}
		byte[] responseData = new byte[bufferSize];
		// The loop repeats while the device returns 3009. Each repeat grows the buffer by 2 KB and
		// clears the error. For example, 6144 grows to 8192 and then 10240 bytes. There is no
		// upper limit on the number of attempts.
		while (!getLog) {
			zmtPrn.getLog(type.getValue(), fullData, responseData, zmcResponse, e);
			if (e.getID() == 3009) {
				bufferSize += 2 * 1024;
				responseData = new byte[bufferSize];
				e.setID(0);
				e.clear();
			} else {
				getLog = true;
			}
		} 
		checkForError(e, zmcResponse, CommandHelperUtil.IGNORE_ALARMS);
		if (zmcResponse.dataLength > 0) {
			return new String(responseData, 0, zmcResponse.dataLength).trim();
		} else {
			// A successful read that returns no data is still treated as an error.
			throw new ZebraCardException(65007, ZMTError.getErrorMap().get(65007));
		}
	}

	/**
	 * Gets the MAG coercivity from card type.
	 *
	 * @param useJobSettings the use job settings
	 * @param error the error
	 * @return the MAG coercivity from card type
	 * @throws ZebraCardException the zebra card exception
	 * @throws SettingsException the settings exception
	 */
	public String getMagCoercivityFromCardType(Map<String, Setting> useJobSettings, CardError error)	throws ZebraCardException, SettingsException {
		String magCoercivity = "";
		String cardType = this.getCardType(useJobSettings, error);

		if (!cardType.isEmpty()) {
			CardTypeInfo cardTypeInfo = this.getCardInformation(cardType, error);
			magCoercivity = cardTypeInfo.coercivity;
		}

		return magCoercivity;
	}
	
	/**
	 * Gets the media info.
	 *
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @return the media info
	 */
	public Map<String, String> getMediaInfo(Response zmcResponse, CardError error) {
		// The cache is replaced with an empty map before the request, so a failed read leaves it
		// empty and the next getMediaInfo(CardError) retries.
		mediaInfo = new LinkedHashMap<String, String>();
		byte[] responseData = null;
		boolean confirmedMechState = false;
		
		// The status is re-requested every 150 ms for as long as the device reports 3002, with no
		// limit on attempts. Any other result, including other errors, ends the loop.
		while (!confirmedMechState) {
			responseData = new byte[4 * 1024];
			zmtPrn.getStatus(0, ZMCGetStatus.zZMCMediaStatus.getValue(), responseData,
					responseData.length, zmcResponse, error);
			
			if (error.getID() == 3002) {
				Sleeper.sleep(150);
			} else {
				confirmedMechState = true;
			}
		}
			
		if (error.getID() == 0) {
			mediaInfo = XmlParser.buildMapFromXmlDocument(new String(responseData, 0, zmcResponse.dataLength).trim());
			String ribDescription = getRibbonDescription(mediaInfo);
			if (!StringUtils.isNullOrEmpty(ribDescription)) {
				// The combined ribbon description overwrites the value parsed from the device.
				mediaInfo.put("ribbon.description", ribDescription);
			}
		}

		return mediaInfo;
	}
	
	/**
	 * Gets the media info.
	 *
	 * @param error the error
	 * @return the media info
	 * @throws SettingsException the settings exception
	 */
	public Map<String, String> getMediaInfo(CardError error) throws SettingsException {
		// Fetched once and reused until the cached map is empty.
		if (mediaInfo == null || mediaInfo.size() == 0) {
			mediaInfo = getMediaInfo(new ZMCBase.Response(), error);
		}

		return mediaInfo;
	}
		
	/**
	 * Gets the memory information from the printer.
	 *
	 * @param memoryInfo the memory info
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @throws SettingsException the settings exception
	 */
	public void getMemory(MemoryInfo memoryInfo, Response zmcResponse, CardError e) throws SettingsException {
		String memoryInfoXML;
		byte[] responseData;
		ZMCGetStatus zmcGetStatus = ZMCGetStatus.zZMCFlashSpace;

		responseData = new byte[4 * 1024];
		// First pass reads the flash space, second pass the RAM space
		for (int pass = 0; pass < 2; pass++) {
			// Both passes fill the same MemoryInfo, the first with flash space and the second with
			// RAM space.
			if (pass == 1) {
				zmcGetStatus = ZMCGetStatus.zZMCRAMSpace;
				responseData = new byte[4 * 1024];
			}
			zmtPrn.getStatus(0, zmcGetStatus.getValue(), responseData,
					responseData.length, zmcResponse, e);
			if (e.getID() == 0) {
				if (zmcResponse.dataLength > 0) {
					memoryInfoXML = new String(responseData, 0, zmcResponse.dataLength).trim();
					XmlParser.parseMemory(memoryInfoXML, memoryInfo);
				}
			}
		}
	}

	/**
	 * Gets the nonce.
	 *
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @return the nonce
	 */
	public String getNonce(Response zmcResponse, CardError error) {
		String nonce = "";
		String nonceXml = "";

		byte[] responseData = new byte[4 * 1024];
		zmtPrn.getNonce(0, responseData, zmcResponse, error);
		if (error.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				nonceXml = new String(responseData, 0, zmcResponse.dataLength).trim();
				nonce = XmlParser.parseNonce(nonceXml);
			}
		}
		return nonce;
	}
	
	/**
	 * Reads the OCP display.
	 *
	 * @param ocpDisplayInfo the ocp display info
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @throws SettingsException the settings exception
	 */
	public void getOCPDisplay(OCPDisplayInfo ocpDisplayInfo, Response zmcResponse, CardError error) throws SettingsException {
		byte[] responseData = new byte[64 * 512];
		zmtPrn.getOCPDisplay(responseData, zmcResponse, error);
		
		if (error.getID() == 0) {
			String displayXML = new String(responseData, 0, zmcResponse.dataLength).trim();
			
			XmlParser.parseOCPDisplay(displayXML, ocpDisplayInfo);
		}
	}
	
	public void getResponseHeader(Response zmcResponse, CardError e) {
		// Request the reservation status; only the response header is of interest
		byte[] responseData = new byte[4 * 1024];
		// The response data is discarded. Callers read only the header fields filled into
		// zmcResponse.
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), responseData, responseData.length, zmcResponse, e);
	}
	
	/**
	 * Gets the security flags.
	 *
	 * @param e the e
	 * @return the security flags
	 */
	public SecurityInfo getSecurityFlags(CardError e) {
		Response zmcResponse = new Response();
		getResponseHeader(zmcResponse, e);

		SecurityInfo secInfo = new SecurityInfo();
		secInfo.passKeyEnabled = zmcResponse.passKeyActive;
		secInfo.authenticationEnabled = zmcResponse.hostAuthenticationActive;
		// Each flag comes from the reservation status header, so this costs one round trip to the
		// printer.
		secInfo.encryptionEnabled = zmcResponse.dataEncryptionActive;

		return secInfo;
	}

	/**
	 * Gets the settings provider.
	 *
	 * @return the settings provider
	 */
	public SettingsProvider getSettingsProvider() {
		return settings;
	}

	/**
	 * Gets the message string for a status code.
	 *
	 * @param code the status code
	 * @return the message string
	 */
	public static String getStatusMessageString(int code) {
		try {
			return ZMTError.getErrorMap().get(code);
		} catch (Exception e) {
			return "No assigned message string. e.Message():" + e.getLocalizedMessage();
		}
	}
	
	/**
	 * Gets the total card count.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the total card count
	 * @throws SettingsException the settings exception
	 */
	public Map<String, String> getTotalCardCount(Response zmcResponse,
			CardError e) throws SettingsException {
		Map<String, String> totalCardCount = new LinkedHashMap<String, String>();
		String cardCountXML;
		byte[] responseData = null;

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCCardImpCount.getValue(), responseData,
				responseData.length, zmcResponse, e);
		
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				cardCountXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				totalCardCount = XmlParser.buildMapFromXmlDocument(cardCountXML);
			}
		}

		return totalCardCount;
	}
	
	/**
	 * Poll the printer for a list of wireless access points to configure to
	 * 
	 * @param timeoutSeconds - the polling timeout; multiplied by 5000 to give milliseconds
	 * @param zmcResponse - See ZMCBase.Response
	 * @param error - See CardError
	 * @return a list of AccessPoint info objects found during timeout period
	 * @throws ZebraCardException
	 * @throws SettingsException
	 */
	public List<WirelessAccessPointInfo> getWirelessAccessPoints(int timeoutSeconds, Response zmcResponse, CardError error) throws ZebraCardException, SettingsException {
		List<WirelessAccessPointInfo> aps = new ArrayList<WirelessAccessPointInfo>(); 
		boolean hasReturnedList = false;
		// The timeout is seconds * 5000 ms, so 10 gives 50000 ms.
		int timeout = timeoutSeconds * 1000 * 5;
		long startTime = System.currentTimeMillis();
		
		while (!hasReturnedList) {
			byte[] responseData = new byte[32 * 1024];
			zmtPrn.getStatus(0, ZMCGetStatus.zZMCWirelessScan.getValue(),
					responseData, responseData.length, zmcResponse, error);
			if (error.getID() > 0) {
				throw new ZebraCardException(error.getID(), ZMTError.errorMap
						.get(error.getID()));
			}
			else if (zmcResponse.dataLength > 0) {
				// The whole buffer is decoded, not just dataLength bytes. trim removes the unused
				// trailing zero bytes because it strips every char at or below U+0020.
				String disResponseData = new String(responseData, 0,
						responseData.length).trim();
				if (XmlParser.hasAccessPointEntry(disResponseData)) {
					aps = XmlParser.parseAccessPoints(disResponseData);
					hasReturnedList = true;
				}
				else { 
					if (System.currentTimeMillis() > startTime + timeout) {
						// On timeout the method records 65026 in error and returns an empty list
						// instead of throwing. Callers must check error.
						error.ERRSET_ID(65026);
						hasReturnedList = true;
					}
					else {
						// Polling continues while the device answers without any access point
						// entry.
						Sleeper.sleep(250); // sleep for 250 ms while polling
					}						
				}
			}
			else {
				// No data returned
				throw new ZebraCardException(65007, ZMTError.errorMap.get(65007));
			}
		}
				
		return aps;
	}
	
	/**
	 * Gets the wireless status.
	 *
	 * @param radio the radio
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the wireless status
	 * @throws SettingsException the settings exception
	 */
	public Map<String, String> getWirelessStatus(boolean radio, Response zmcResponse, CardError e) throws SettingsException {
		Map<String, String> wirelessStatus = new LinkedHashMap<String, String>();
		String wirelessXML;
		byte[] responseData = null;
		ZMCGetStatus zmcGetStatus = ZMCGetStatus.zZMCWireless;
		
		if (radio) {
			zmcGetStatus = ZMCGetStatus.zZMCRadio;
		}

		responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, zmcGetStatus.getValue(), responseData,
				responseData.length, zmcResponse, e);
		if (e.getID() == 0) {
			if (zmcResponse.dataLength > 0) {
				wirelessXML = new String(responseData, 0, zmcResponse.dataLength).trim();
				wirelessStatus = XmlParser.buildMapFromXmlDocument(wirelessXML);
			}
		}

		return wirelessStatus;
	}

	/**
	 * Checks for barcode reader.
	 *
	 * @param errorObj the error obj
	 * @return true, if successful
	 */
	public boolean hasBarcodeReader(CardError errorObj) {
		return getCapabilitiesInfo(errorObj).containsKey("barcodes")
				|| getCapabilitiesInfo(errorObj).containsKey("barcodes.barcode");
	}

	/**
	 * Checks for contact encoder.
	 *
	 * @param e the e
	 * @return true, if successful
	 * @throws ZebraCardException the zebra card exception
	 */
	public boolean hasContactEncoder(CardError e) {
		boolean hasContactEncoder;

		Map<String, String> deviceInfo = getCapabilitiesInfo(e);
		checkForError(e, new Response(), IGNORE_ALARMS);

		hasContactEncoder = false;
		// Either capability key set to "yes" marks a contact encoder.
		hasContactEncoder |= (deviceInfo.containsKey("internal_encoder.contact_encoding")) 
				? deviceInfo.get("internal_encoder.contact_encoding").equals("yes") : false;
		hasContactEncoder |= (deviceInfo.containsKey("contact_station")) 
				? deviceInfo.get("contact_station").equals("yes") : false;

		return hasContactEncoder;
	}

	/**
	 * Checks for contactless encoder.
	 *
	 * @param e the e
	 * @return true, if successful
	 * @throws ZebraCardException the zebra card exception
	 */
	public boolean hasContactlessEncoder(CardError e) {
		Map<String, String> deviceInfo;

		deviceInfo = getCapabilitiesInfo(e);
		checkForError(e, new Response(), IGNORE_ALARMS);

		// Only the presence of the key counts. Its value is not checked.
		return deviceInfo.containsKey("internal_encoder.contactless_encoder");
	}

	/**
	 * Checks for laminator.
	 *
	 * @param e the e
	 * @return true, if successful
	 * @throws ZebraCardException the zebra card exception
	 */
	public boolean hasLaminator(CardError e) {
		if (getCapabilitiesInfo(e).containsKey("laminator")) {
			return getCapabilitiesInfo(e).get("laminator").equals("present");
		}
		return false;
	}

	/**
	 * Checks for MAG encoder.
	 *
	 * @param error the error
	 * @return true, if successful
	 * @throws ZebraCardException the zebra card exception
	 */
	public boolean hasMagneticEncoder(CardError error) {
		return getCapabilitiesInfo(error).containsKey("mag_encoder")
				&& !getCapabilitiesInfo(error).get("mag_encoder").equalsIgnoreCase("none");
	}

	/**
	 * Checks if is zC series printer.
	 *
	 * @return true, if is zC series printer
	 */
	public boolean isZCSeriesPrinter() {
		try {
			CardError errorObj = new CardError();
			Map<String, String> deviceInfo = getDeviceInfo(errorObj);

			String model = deviceInfo.get("printer_model");

			// Any failure, including a failed device lookup, counts as not being a ZC series
			// printer.
			if (!StringUtils.isNullOrEmpty(model) && model.toLowerCase(Locale.US).startsWith("zc")) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * Job completed.
	 *
	 * @param actionID the action id
	 * @param logJobStatus the log job status
	 * @param error the error
	 * @return true, if successful
	 */
	public boolean jobCompleted(int actionID, boolean logJobStatus, CardError error)
			throws ZebraCardException, SettingsException {
		boolean done = false;

		Response zmcResponse = new Response();

		Map<String, String> jobStatus = getJobStatus(actionID, zmcResponse, error);
		// 3002 is excluded from the error check, so such a job is read as still in progress rather
		// than failed.
		if (error.getID() != 3002)
			checkForError(error, zmcResponse, IGNORE_ALARMS);
		else
			return done;

		if (logJobStatus) {
			JobStatusInfo jobStatusInfo = buildJobStatusInfo(jobStatus, zmcResponse);
			System.out.format("Job %d: status:%s, position:%s, mag:%s, alarm:%d, error:%d%n",	actionID, jobStatusInfo.printStatus,
					jobStatusInfo.cardPosition, jobStatusInfo.magneticEncoding,	jobStatusInfo.alarmInfo.value,
					jobStatusInfo.errorInfo.value);
		}

		// Check for erroneous error conditions
		int errorCode = jobStatus.get("status_printing.error_code").isEmpty() ? 0 : Integer.parseInt(jobStatus.get("status_printing.error_code"));
		
		// A job error code other than 0 or 3002 is copied into error and thrown.
		if (errorCode != 0 && errorCode != 3002) {
			error.setID(errorCode);
			throw new ZebraCardException(errorCode,
					ZMTError.getErrorMap().get(errorCode));
		}
		
		// Check print status for end conditions
		String printStatus = jobStatus.get("status_printing.print_state");
		// Each terminal failure state throws 65015 with the action ID in the message. Any unlisted
		// state returns false so that callers keep polling.
		if (printStatus.equalsIgnoreCase("done_error")) {
			throw new ZebraCardException(65015, String
					.format("ActionID %d: done_error", actionID));
		} else if (printStatus.equalsIgnoreCase("cancelled_by_user")) {
			throw new ZebraCardException(65015, String
					.format("ActionID %d: cancelled_by_user", actionID));
		} else if (printStatus.equalsIgnoreCase("cancelled_by_error")) {
			throw new ZebraCardException(65015, String
					.format("ActionID %d: cancelled_by_error", actionID));
		} else if (printStatus.equalsIgnoreCase("cleaning_up") 
				|| printStatus.equalsIgnoreCase("done_ok")) {
			done = true;
		}

		return done;
	}

	/**
	 * Load laminator parameters.
	 *
	 * @throws SettingsException the settings exception
	 */
	public void loadLaminatorParameters() throws SettingsException {
		try {
			CardError cardError = new CardError();
			Response zmcResponse = new Response();

			String deviceControlCommand = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamReadEEPROM, null, 0);
			// Commands are sent as ISO-8859-1 bytes, so characters outside that set cannot be sent
			// unchanged.
			byte[] xmlAsByteArray = deviceControlCommand.getBytes("ISO-8859-1");

			zmtPrn.deviceControl(xmlAsByteArray, zmcResponse, cardError);
			// The description of a device error is reported as a SettingsException.
			if (cardError.getID() != 0) {
				throw new SettingsException(cardError.getDesc());
			}
		} catch (UnsupportedEncodingException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Generate wireless key.
	 *
	 * @param network the network
	 * @return the string
	 */
	private static String generateWirelessKey(WirelessNetworkInfo network) {
		try {
			/*
			 * PBKDF2
			 */
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// This is the standard WPA passphrase-to-PSK derivation: PBKDF2 with HMAC-SHA1, the
			// SSID as salt, 4096 iterations and a 256-bit output. The SSID bytes are taken as
			// ISO-8859-1.
			KeySpec keySpecs = new PBEKeySpec(((String)network.wirelessKey).toCharArray(), 
					((String)network.ssid).getBytes("ISO-8859-1"), 4096, 256);
			Key key = keyFactory.generateSecret(keySpecs);
			String preSharedKey = new String(Hex.encodeHex(key.getEncoded()));

			// The 32 derived bytes become 64 uppercase hex digits.
			return preSharedKey.toUpperCase(Locale.US);
		}
		catch (Exception e) {
			// Any failure is rethrown unchecked as a ZebraCardException with code 65535.
			throw sneakyThrow(new ZebraCardException(65535, e.getLocalizedMessage(), e));
		}
	}
	
	public static String byteArrayToString(byte[] bytes) {
		// Signum 1 makes the value non-negative even when the first byte has its top bit set.
		BigInteger bigint = new BigInteger(1, bytes);
		// The width is two digits per byte, so leading zeros are kept. For example, {0x0A, 0xFF}
		// formats with "%04X" as "0AFF".
		String format = "%0" + (bytes.length << 1) + "X";
		return String.format(format, bigint);		
	}
	
	/**
	 * Calculates the wireless key; a WPA/WPA2 passphrase is turned into a 64 digit hex key.
	 * @param network the network
	 * @return the key
	 */
	public static String calculateWirelessKey(WirelessNetworkInfo network) {
		String key = null;
		if (network.securityType == WirelessSecurityType.WPA 
				|| network.securityType == WirelessSecurityType.WPA2) {
			// wirelessKey must be a String or a byte[]. Any other type fails with a
			// ClassCastException on the byte[] cast below.
			if (network.wirelessKey.getClass().equals(String.class)) {
				// A WPA or WPA2 passphrase given as a String is turned into a 256-bit pre-shared
				// key. Other security types send the string as is.
				key = generateWirelessKey(network);
			}
		}
		if (network.securityType != WirelessSecurityType.WPA 
				&& network.securityType != WirelessSecurityType.WPA2) {
			if (network.wirelessKey.getClass().equals(String.class)) {
				key = (String) network.wirelessKey;
			}
		}
		if (!network.wirelessKey.getClass().equals(String.class)) {
			byte[] bytes = (byte[]) network.wirelessKey;
			// A byte[] key is always sent as hex, whatever the security type.
			key = byteArrayToString(bytes);
		}
		return key;
	}
	
	/**
	 * Save laminator parameters.
	 *
	 * @throws SettingsException the settings exception
	 */
	public void saveLaminatorParameters() throws SettingsException {
		try {
			CardError cardError = new CardError();
			Response zmcResponse = new Response();

			String deviceControlCommand = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamSaveParams, "save", 0);
			byte[] xmlAsByteArray = deviceControlCommand.getBytes("ISO-8859-1");

			zmtPrn.deviceControl(xmlAsByteArray, zmcResponse, cardError);
			if (cardError.getID() != 0) {
				throw new SettingsException(cardError.getDesc());
			}
		} catch (UnsupportedEncodingException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Send configuration.
	 *
	 * @param configuration the configuration
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public void sendConfiguration(String configuration,	Response zmcResponse, CardError error)
			throws UnsupportedEncodingException {

		byte[] commandDataBytes = configuration.getBytes("ISO-8859-1");
		zmtPrn.setConfiguration(commandDataBytes, commandDataBytes.length, zmcResponse, error);
	}

	/**
	 * Sets the card type.
	 *
	 * @param cardType the card type
	 * @param error the error
	 * @return the int
	 * @throws ZebraCardException the zebra card exception
	 * @throws SettingsException the settings exception
	 */
	public int setCardType(int cardType, CardError error) throws ZebraCardException, SettingsException {
		boolean found = false;
		int cardTypeNumber = -1;

		// Only attempt to set card type on valid printers
		if (this.supportsCardTypes(error)) {
			Response response = new Response();
			if (jobVariables.cardValues.isEmpty()) {
				// Get supported card info
				getCardTypes(response, error);
				checkForError(error, response, CommandHelperUtil.IGNORE_ALARMS);
			}

			for (int i = 0; i < jobVariables.cardValues.size(); i++) {
				if (jobVariables.availableCards[i].type == cardType) {
					cardTypeNumber = jobVariables.availableCards[i].type;
					found = true;
					break;
				}
			}

			if (!found) {
				throw new ZebraCardException(65008, "Invalid/Unknown card type.");
			}
		}

		return cardTypeNumber;
	}

	/**
	 * Use the devices current time if not already set.
	 *
	 * @param e the e
	 */
	public void setCurrentTime(CardError e) {
		// The clock is set only on non-ZC models that report a clock which has not yet been set.
		if(!isZCSeriesPrinter()) {
			Response zmcResponse = new Response();
			getResponseHeader(zmcResponse, e);
			if (zmcResponse.hasClock && !zmcResponse.timeAlreadySet) {
				currentTime curTime = new currentTime();
				getCurrentTime(curTime);
				Response errorResponse = new Response();
				setClock(curTime, errorResponse, e);
			}
		}
	}
	
	/**
	 * Static class to store and easily send the time settings back to the printer if not already set.
	 */
	public static class currentTime
	{
		public byte month = 0;
		public byte day   = 0;
		public byte hour   = 0;
		public byte minute = 0;
		public int  year  = 0;
	}
	
	
	/**
	 * Set the devices current time.
	 *
	 * @param curTime the cur time
	 * @param zmcResponse the zmc response
	 * @param e the e
	 */
	private void setClock(currentTime curTime, ZMCBase.Response zmcResponse, 
			CardError e) {
		// Without a settings provider the clock is silently left alone.
		if (settings != null) {
			Map<String, String> settingValues = new LinkedHashMap<String, String>();
			settingValues.put("clock.month", Byte.toString(curTime.month));
			settingValues.put("clock.day",   Byte.toString(curTime.day));
			settingValues.put("clock.year",  Integer.toString(curTime.year));
			settingValues.put("clock.hour",   Byte.toString(curTime.hour));
			settingValues.put("clock.minute", Byte.toString(curTime.minute));

			// This local variable shadows the field, and the provider must be a ZMotifSettings
			// instance.
			ZMotifSettings settings = (ZMotifSettings) this.settings;
			settings.setSettingValues(settingValues, e);
		}
	}

	/**
	 * Sets the default card destination.
	 *
	 * @param jobSettings the job settings
	 * @param error the error
	 * @throws SettingsException the settings exception
	 */
	public void setDefaultCardDestination(Map<String, Setting> jobSettings,	CardError error)
			throws SettingsException {

		// Leave if job has destination set
		getCapabilitiesInfo(error);
		if (error.getID() > 0) {
			return;
		}

		// A destination chosen by the user, or a printer without a laminator, is left untouched.
		if (!hasLaminator(error) || jobVariables.destinationSetByUser()) {
			return;
		}

		Map<String, String> laminatorInfo = getLaminateInfo(error);
		checkForError(error, new Response(), IGNORE_ALARMS);

		// Both laminate type keys must be present and numeric, or parseInt throws.
		int top = Integer.parseInt(laminatorInfo.get("top_laminate.type"));
		int bottom = Integer.parseInt(laminatorInfo.get("bottom_laminate.type"));

		String destinationValue = null;
		// Laminate types above zero mark a loaded side. Both, top only, bottom only or neither
		// maps to the matching destination.
		if (top > 0 && bottom > 0) {
			destinationValue = CardDestination.LaminatorBoth.toString();
		} else if (top > 0 && bottom == 0) {
			destinationValue = CardDestination.LaminatorTop.toString();
		} else if (top == 0 && bottom > 0) {
			destinationValue = CardDestination.LaminatorBottom.toString();
		} else {
			destinationValue = CardDestination.LaminatorNone.toString();

		}
		jobSettings.get("card.destination").setValue(destinationValue);
	}

	/**
	 * Sets the settings.
	 *
	 * @param settings the new settings
	 */
	public void setSettings(SettingsProvider settings) {
		this.settings = settings;
	}

	/**
	 * Supports card types.
	 *
	 * @param error the error
	 * @return true, if successful
	 */
	public boolean supportsCardTypes(CardError error) {
		boolean supportsCardTypes = false;

		try {
			Map<String, String> deviceInfo = getDeviceInfo(error);

			String model = deviceInfo.get("printer_model");
			// ZXP Series 7 and models starting with "zc" do not support card types. If the lookup
			// fails, for example because no model is present, support is assumed.
			if (!model.equalsIgnoreCase("ZXP Series 7") && !model.toLowerCase(Locale.US).startsWith("zc")) {
				supportsCardTypes = true;
			}
		} catch (Exception e) {
			supportsCardTypes = true;
		}

		return supportsCardTypes;
	}

	/**
	 * Throw on no mag encoder.
	 *
	 * @param error the error
	 * @throws ZebraCardException the zebra card exception
	 */
	public void throwOnNoMagEncoder(CardError error) throws ZebraCardException {
		Response zmcResponse = new Response();
		Map<String, String> deviceInfo = getCapabilitiesInfo(error);
		checkForError(error, zmcResponse, CommandHelperUtil.IGNORE_ALARMS);

		// A missing mag_encoder key, or the value "none" in any case, raises 1013.
		if (!deviceInfo.containsKey("mag_encoder") || deviceInfo.get("mag_encoder").equalsIgnoreCase("none")) {
			throw new ZebraCardException(1013, ZMTError.getErrorMap().get(1013));
		}
	}

	/**
	 * Wait for diagnostic operation to complete.
	 *
	 * @param zmcResponse the zmc response
	 * @param error the error
	 * @throws SettingsException the settings exception
	 */
	public void waitForDiagnosticOperationToComplete(Response zmcResponse, CardError error) throws SettingsException {
		try {
			getGeneralStatus(zmcResponse, error);
			// If no printer status was read, the method returns at once without waiting.
			if (!StringUtils.isNullOrEmpty(generalStatus.prnStatus)) {

				// Verify the printer to start the diagnostic test.
				long startTime = System.currentTimeMillis();
				while (!generalStatus.prnStatus.equalsIgnoreCase("diagnostic_mode")) {
					Sleeper.sleep(500);

					getGeneralStatus(zmcResponse, error);
					checkForError(error, zmcResponse, CommandHelperUtil.IGNORE_ALARMS);

					// The first phase allows 60 s for diagnostic mode to begin. The timer is
					// separate from the completion phase.
					if (System.currentTimeMillis() > startTime + 1000 * 60) {
						throw new TimeoutException("Timed out waiting for diagnostic operation to begin.");
					}
				}

				// Verify the printer to complete the diagnostic test.
				long endResultsStartTime = System.currentTimeMillis();
				// The second phase waits up to 60 s, polling every 500 ms, for the printer to
				// leave diagnostic mode.
				while (generalStatus.prnStatus.equalsIgnoreCase("diagnostic_mode")) {
					Sleeper.sleep(500);

					getGeneralStatus(zmcResponse, error);
					checkForError(error, zmcResponse, CommandHelperUtil.IGNORE_ALARMS);

					if (System.currentTimeMillis() > endResultsStartTime + 1000 * 60) {
						throw new TimeoutException("Timed out waiting for diagnostic operation to complete.");
					}
				}
			}
		} catch (TimeoutException timeoutException) {
			throw new SettingsException(timeoutException.getLocalizedMessage(), timeoutException);
		} catch (Exception cardException) {
			// checkForError reports printer errors as undeclared ZebraCardExceptions
			if (cardException instanceof ZebraCardException) {
				throw new SettingsException(cardException.getLocalizedMessage(), cardException);
			}
			throw cardException;
		}
	}
	
	/**
	 * Waits for a ZMotif firmware download to complete, reporting progress from the
	 * printer's OCP, then resets the printer.
	 *
	 * @param incomingConnection the connection to the printer
	 * @param reconnectionHandler the handler receiving progress updates
	 * @throws TimeoutException if the download does not complete within 15 minutes
	 */
	public void waitForZmotifFwLoadToComplete(Connection incomingConnection, CardPrinterReconnectionHandler reconnectionHandler) throws TimeoutException {
		// Set a 15 minute timeout
		long timeout = 1000 * 60 * 15;
		// The timeout is 1000 * 60 * 15 = 900000 ms, measured from entry and not from the last
		// progress change.
		long startTime = System.currentTimeMillis();

		boolean done = false;
		CardError cardError = new CardError();
		Response zmcResponse = new Response();
		String currentCommand = "";
		double currentProgress = 0;

		// Poll for updates
		while (!done) {
			// Check for timeout
			timeoutCheck(incomingConnection, startTime, timeout);

			// Any failure while reading or parsing the display is swallowed, and polling continues
			// until done or until the 15-minute timeout in timeoutCheck.
			try {
				double progress = 0;
				String command = "";
				OCPDisplayInfo ocpDisplay = new OCPDisplayInfo();
				ocpDisplay.line = new HashMap<Integer, OCPLine>();
				
				getOCPDisplay(ocpDisplay, zmcResponse, cardError);
				Map<Integer, OCPLine> ocpDisplayLines = ocpDisplay.line;
				
				if (ocpDisplayLines != null && !ocpDisplayLines.isEmpty()) {

					// Initial status
					if (ocpDisplayLines.get(OCP_LINE_4) != null) {
						
						// Normalized progression in [0.0, 100.0]
						if (ocpDisplayLines.get(OCP_LINE_6) != null) {
							OCPLine progressLine = ocpDisplayLines.get(OCP_LINE_6);
							String progressString = progressLine.message;
							
							// Progress indicated by white space at the end of the line
							String[] progressArrA = progressString.split(" ");
							// Progress is the length of the first space-separated token as a share
							// of the whole line. For example, "######    " is 6 of 10 characters,
							// which gives 60.0. A line that starts with a space gives an empty
							// first token and a progress of 0.
							progress = (double)progressArrA[0].length() / progressString.length() * 100.0;
							
						}
						// Without a progress line, a finished progress of 100 is reset to 0
						else if (currentProgress == 100) {
							progress = 0;
							currentProgress = 0;
						}
						
						// Reset the progress when it goes backwards
						if (progress < currentProgress) {
							// A drop in progress means a new module has started, so the baseline
							// is cleared and the lower value is reported.
							currentProgress = 0;
						}
						
						
						// Get the currently downloading firmware module from OCP line 4
						command = ocpDisplayLines.get(OCP_LINE_4).message.trim();
						// The handler is notified only when the module name changes or progress
						// rises, so a steady display causes no repeated updates.
						if (!command.equals(currentCommand) || progress > currentProgress) {
							
							// Update the command string unless progress is
							// steady and the status message hasn't changed
							reconnectionHandler.progressUpdate(command, (int)progress);
							
							currentProgress = progress;
							currentCommand = command;
						}
					}
					
					// Check for the "complete" message or the cycle power notification
					String line2 = "";
					String line5 = "";
					if (ocpDisplayLines.get(OCP_LINE_2) != null) {
						line2 = ocpDisplayLines.get(OCP_LINE_2).message.trim();
					}
					if (ocpDisplayLines.get(OCP_LINE_5) != null) {
						line5 = ocpDisplayLines.get(OCP_LINE_5).message.trim();
					}
					
					if (line2.toLowerCase(Locale.US).contains("complete") || line5.toLowerCase(Locale.US).contains("cycle power")) {
						done = true;
					}
				}
			} catch (Exception e) {
				// Ignore and poll again
			}

			if (!done) {
				Sleeper.sleep(OCP_POLLING_INTERVAL);
			}
		}
		
		reconnectionHandler.progressUpdate("\nFirmware update complete, resetting printer.\n", 0);
		// A full reset is issued only after the download is seen as finished. The one-second sleep
		// gives the printer time before callers reconnect.
		zmtPrn.reset(ResetType.Full.getValue(), zmcResponse, cardError);
		
		// Give the printer time to reset
		Sleeper.sleep(1000);

		return;
	}

	/**
	 * Timeout check.
	 *
	 * @param in the in
	 * @param startTime the start time
	 * @param timeoutMS the timeout ms
	 * @throws TimeoutException the timeout exception
	 */
	private static void timeoutCheck(Connection in, long startTime, long timeoutMS) throws TimeoutException {
		if (System.currentTimeMillis() > startTime + timeoutMS) {
			// The message includes the connection's toString to identify the printer.
			throw new TimeoutException("Firmware downloader timed out waiting for '" + in + "' to come back online");
		}
	}

	/**
	 * Gets the device info.
	 *
	 * @param errorObj the error obj
	 * @return the device info
	 */
	public Map<String, String> getDeviceInfo(CardError errorObj) {
		if (deviceInfo == null || deviceInfo.size() == 0) {
			// Fetched once and reused until the map is cleared or is empty.
			deviceInfo = getDeviceInfo(new Response(), errorObj, true, false);
		}

		return deviceInfo;
	}
	
	/**
	 * Checks if is device in session.
	 *
	 * @param errorObj the error obj
	 * @throws ZebraCardException the zebra card exception
	 */
	public void isDeviceInSession(CardError errorObj) throws ZebraCardException {
		// Only the response header is of interest
		int sessionToken = zmtPrn.getReservationToken();
		int[] currentToken = new int[1];

		if (isDeviceInSession(currentToken, new Response(), errorObj)) {
			// Another session holds the device
			if (currentToken[0] > 0 && currentToken[0] != sessionToken) {
				throw new ZebraCardException(65018, ZMTError.errorMap.get(65018));
			}
		}
	}
	
	/**
	 * Checks if is device in session.
	 *
	 * @param zmcResponse the zmc response
	 * @param e the e
	 * @return the reservation token, or -1 if the device is not in session
	 */
	public int isDeviceInSession(Response zmcResponse, CardError e) {
		byte[] responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), responseData,
				responseData.length, zmcResponse, e);
				
		// Returns -1 on error or when no token is held, otherwise the positive token.
		if (e.getID() == 0 && zmcResponse.reservationToken > 0) {
			return zmcResponse.reservationToken;
		} else {
			return -1;
		}
	}

	/**
	 * Sets the card type.
	 *
	 * @param cardTypeString the card type string
	 * @param error the error
	 * @return the int
	 * @throws ZebraCardException the zebra card exception
	 */
	public int setCardType(String cardTypeString, CardError error) throws ZebraCardException {
		boolean found = false;
		int cardType = -1;

		// Only attempt to set card type on valid printers
		if (this.supportsCardTypes(error)) {
			if (jobVariables.cardValues.isEmpty()) {
				try {
					// Get supported card info
					Response response = new Response();
					getCardTypes(response, error);
					checkForError(error, response, CommandHelperUtil.IGNORE_ALARMS);
				} catch (SettingsException se) {
					throw sneakyThrow(se);
				}
			}

			// Find the card type for the specified string
			for (int i = 0; i < jobVariables.cardValues.size(); i++) {
				if (jobVariables.availableCards[i].description.equalsIgnoreCase(cardTypeString)) {
					cardType = jobVariables.availableCards[i].type;
					found = true;
					break;
				}
			}

			if (!found) {
				throw new ZebraCardException(65008, "Invalid/Unknown card type.");
			}
		}

		return cardType;
	}
	
	@SuppressWarnings("rawtypes")
	private String getRibbonDescription(Map<String, String> mediaInfo) {
		String re = "";
		if(mediaInfo.containsKey("ribbon.description"))
			re = mediaInfo.get("ribbon.description");
		Map<String,String> ribSeq = Utilities.filterMap("ribbon.sequence", mediaInfo);
		if(ribSeq.size() > 0) {
			for (Iterator iterator = ribSeq.values().iterator(); iterator.hasNext();) {
				String v = (String) iterator.next();
				// Sequence entries starting with "1/2" are shortened. If no description exists
				// yet, all spaces are removed, so "1/2 K" becomes "1/2K". Otherwise only the
				// character at index 4 is kept, so "1/2 K" contributes "K". That branch needs the
				// entry to be at least five characters long.
				if(v.startsWith("1/2")) { // some ribbons start with 1/2
					if(re.isEmpty()) 
						v = v.replaceAll(" ", ""); // remove all spaces
					else
						v = v.substring(4, 5); // keep only the fifth character
				}
				// Entries are appended in the order returned by Utilities.filterMap.
				re = re + v;
			}
		}
		return re;
	}
	
	public static String getBarcodeType(int code) {
		String type = "unknown";
		switch (code) {
			case 1: //CODE39:
				type = "Code 39";
				break;
			case 2: //CODABAR:
				type = "Codabar";
				break;
			case 3: //CODE128:
				type = "Code 128";
				break;
			case 4: //D25:
				type = "D25";
				break;
			case 5: //IATA:
				type = "IATA";
				break;
			case 6: //INTERLEAVED_2_OF_5: // ITF
				type = "ITF";
				break;
			case 7: //CODE93:
				type = "Code 93";
				break;
			case 8: //UPCA:
				type = "UPCA";
				break;
			case 9: //UPCE0:  // UPCE 3
				type = "UPCE 3";
				break;
			case 10: //ENA8:
				type = "EAN-8";
				break;
			case 11: //EAN13:
				type = "EAN-13";
				break;
			case 12: //CODE11:
				type = "Code 11";
				break;
			case 14: //MSI:
				type = "MSI";
				break;
			case 15: //EAN128:
				type = "EAN-128";
				break;
			case 16: //UPCE1:
				type = "UPCE1";
				break;
			case 17: //PDF417:
				type = "PDF-417";
				break;
			case 19: //CODE39_FULL_ASCII:
				type = "Code 39 Full ASCII";
				break;
			case 21: //TRIOPTIC_CODE_39:
				type = "Trioptic";
				break;
			case 22: //BOOKLAND_EAN:
				type = "Bookland";
				break;
			case 23: //COUPON_CODE:
				type = "Coupon Code";
				break;
			case 25: //ISBT_128:
				type = "ISBT-128";
				break;
			case 26: //MICRO_PDF:
				type = "Micro PDF";
				break;
			case 27: //DATA_MATRIX:
				type = "Data Matrix";
				break;
			case 28: //QR_CODE:
				type = "QR Code";
				break;
			case 30: //POSTNET_US:
				type = "Postnet (US)";
				break;
			case 31: //PLANET_CODE:
				type = "Planet (US)";
				break;
			case 32: //CODE32:
				type = "Code 32";
				break;
			case 33: //ISBT_128_CONCATENATED:
				type = "ISBT-128 Concat.";
				break;
			case 34: //POSTAL_JAPAN
				type = "Postal (Japan)";
				break;
			case 35: //POSTAL_AUSTRALIA:
				type = "Postal (Australia)";
				break;
			case 36: //POSTAL_DUTCH:
				type = "Postal (Dutch)";
				break;
			case 37: //MAXI_CODE:
				type = "Maxicode";
				break;
			case 38: //POSTBAR_CANADA:
				type = "Postbar (CA)";
				break;
			case 39: //POSTAL_UK:
				type = "Postal (UK)";
				break;
			case 40: //MACRO_PDF:
				type = "Macro PDF-417";
				break;
			case 48: //RSS_14:
				type = "RSS-14";
				break;
			case 49: //RSS_LIMITED:
				type = "RSS Limited";
				break;
			case 50: //RSS_EXPANDED:
				type = "RSS Expanded";
				break;
			case 51: //PARAMETER_DEFAULTS:
				type = "Parameter (FNC3)";
				break;
			case 55: //SCANLET_WEBCODE:
				type = "Scanlet Webcode";
				break;
			case 56: //CUE_CAT_CODE:
				type = "Cue CAT Code";
				break;
			case 72: //UPCA_TWO_DIGIT_ADDENDA:
				type = "UPCA + 2";
				break;
				
			case 73: //UPCE0_TWO_DIGIT_ADDENDA:
				type = "UPCE + 2";
				break;
				
			case 74: //ENA8_TWO_DIGIT_ADDENDA:
				type = "EAN-8 + 2";
				break;
				
			case 75: //EAN13_TWO_DIGIT_ADDENDA:
				type = "EAN-13 + 2";
				break;
				
			case 80: //UPCE1_TWO_DIGIT_ADDENDA:
				type = "UPCE1 + 2";
				break;
				
			case 81: //COMPOSITE_CCA_EAN128:
				type = "Composite(CC-A + EAN-128)";
				break;
				
			case 82: //COMPOSITE_CCA_EAN13:
				type = "Composite(CC-A + EAN-13)";
				break;
				
			case 83: //COMPOSITE_CCA_ENA8:
				type = "Composite(CC-A + EAN-8)";
				break;
				
			case 84: //COMPOSITE_CCA_RSS_EXPANDED:
				type = "Composite(CC-A + RSS Expanded)";
				break;
				
			case 85: //COMPOSITE_CCA_RSS_LIMITED:
				type = "Composite(CC-A + RSS Limited)";
				break;
				
			case 86: //COMPOSITE_CCA_RSS14:
				type = "Composite(CC-A + RSS-14)";
				break;
				
			case 87: //COMPOSITE_CCA_UPCA:
				type = "Composite(CC-A + UPC-A)";
				break;
				
			case 88: //COMPOSITE_CCA_UPCE:
				type = "Composite(CC-A + UPC-E)";
				break;
				
			case 89: //COMPOSITE_CCC_EAN128:
				type = "Composite(CC-C + EAN-128)";
				break;
				
			case 90: //TLC39:
				type = "TLC-39";
				break;
				
			case 97: //COMPOSITE_CCB_EAN128:
				type = "Composite(CC-B + EAN-128)";
				break;
				
			case 98: //COMPOSITE_CCB_EAN13:
				type = "Composite(CC-B + EAN-13)";
				break;
				
			case 99: //COMPOSITE_CCB_ENA8:
				type = "Composite(CC-B + EAN-8)";
				break;
				
			case 100: //COMPOSITE_CCB_RSS_EXPANDED:
				type = "Composite(CC-B + RSS Expanded)";
				break;
				
			case 101: //COMPOSITE_CCB_RSS_LIMITED:
				type = "Composite(CC-B + RSS Limited)";
				break;
				
			case 102: //COMPOSITE_CCB_RSS14:
				type = "Composite(CC-B + RSS-14)";
				break;
				
			case 103: //COMPOSITE_CCB_UPCA:
				type = "Composite(CC-B + UPC-A)";
				break;
				
			case 104: //COMPOSITE_CCB_UPCE:
				type = "Composite(CC-B + UPC-E)";
				break;
				
			case 136: //UPCA_FIVE_DIGIT_ADDENDA:
				type = "UPCA + 5";
				break;
				
			case 137: //UPCE0_FIVE_DIGIT_ADDENDA:
				type = "UPCE + 5";
				break;
				
			case 138: //ENA8_FIVE_DIGIT_ADDENDA:
				type = "EAN-8 + 5";
				break;
				
			case 139: //EAN13_FIVE_DIGIT_ADDENDA:
				type = "EAN-13 + 5";
				break;
				
			case 144: //UPCE1_FIVE_DIGIT_ADDENDA:
				type = "UPCE1 + 5";
				break;
				
			case 153: //MULTI_PACKET:
				type = "Multipacket Format";
				break;
			case 154: //MACRO_MICRO_PDF_RESERVED:
				type = "Macro Micro PDF";
				break;
				
			// Codes not listed here, including the gaps in the numbering, give "unknown".
			default:
				type = "unknown";
			    break;
		}
		return type;
	}
	
	private  boolean isDeviceInSession(int[] sessionToken, Response zmcResponse, CardError e) throws ZebraCardException {
		byte[] responseData = new byte[4 * 1024];
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), responseData,
				responseData.length, zmcResponse, e);
		
		if (e.getID() > 0) {
			throw new ZebraCardException(e.getID(),
					ZMTError.errorMap.get(e.getID()));
		} else if (zmcResponse.reservationToken > 0) {
			// The token is passed back through the single-element array, and the boolean reports
			// whether one was held.
			sessionToken[0] = zmcResponse.reservationToken;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Unpacks a packed 32-bit serial number into text. Bits 31 to 25 hold a model code from 1 to
	 * 12, bits 24 to 19 a year, bits 18 to 13 a week, and bits 12 to 0 a running number from 0 to
	 * 8191. The result is the model, a two-digit year, a two-digit week, a literal "0" and a
	 * four-digit number. For example, 142139515 is (4 << 25) | (15 << 19) | (7 << 13) | 123, which
	 * gives "10A150700123". Input that does not parse as an int, or whose model code is outside 1
	 * to 12, is returned unchanged. Negative values set bit 31, so their model code is at least 64
	 * and they are also returned unchanged.
	 */
	public static String decodeSerialNumber(String serialNumber) {
		String firstCode, secondCode, thirdCode, fourthCode;
		int parsedSnum;
		try {
			parsedSnum = Integer.parseInt(serialNumber);
			firstCode = "";
			secondCode = "";
			thirdCode = "";
			fourthCode = "";
			for (int i = 31; i >= 25; i--) {
				firstCode = firstCode.concat(Integer.toBinaryString((parsedSnum >> i) & 1));				
			}				
		}
		catch (NumberFormatException e) {
			return serialNumber;
		}
		String model = "";
		switch (Integer.parseInt(firstCode, 2)) {		
			case 1: model = "06A"; break;
			case 2: model = "06C"; break;
			case 3: model = "06J"; break;
			case 4: model = "10A"; break;
			case 5: model = "10C"; break;
			case 6: model = "10J"; break;
			case 7: model = "12A"; break;
			case 8: model = "12C"; break;
			case 9: model = "12J"; break;
			case 10: model = "Z9J"; break;
			case 11: model = "C1J"; break;
			case 12: model = "C3J"; break;
			default: return serialNumber;
		}
		for (int i = 24; i >= 19; i--) {
			secondCode = secondCode.concat(Integer.toBinaryString((parsedSnum >> i) & 1));			
		}
		int year = Integer.parseInt(secondCode, 2);
		if (year < 10) model = model.concat("0");
		model = model.concat(Integer.toString(year));
		for (int i = 18; i >= 13; i--) {
			thirdCode = thirdCode.concat(Integer.toBinaryString((parsedSnum >> i) & 1));			
		}				
		int week = Integer.parseInt(thirdCode, 2);
		if (week < 10) model = model.concat("0");
		model = model.concat(Integer.toString(week));
		for (int i = 12; i >= 0; i--) {
			fourthCode = fourthCode.concat(Integer.toBinaryString((parsedSnum >> i) & 1));			
		}				
		int number = Integer.parseInt(fourthCode, 2);
		model = model.concat("0");
		String endNumber = Integer.toString(number);
		int counter;
		// Left-pads the running number to four digits. It can have at most four digits because 13
		// bits top out at 8191.
		for (counter = endNumber.length(); counter < 4; counter++) {
			model = model.concat("0");
		}				
		model = model.concat(endNumber);
		serialNumber = model;		
		return serialNumber;
	}

	/**
	 * Rethrows a throwable without declaring it.
	 *
	 * @param thrown the throwable to rethrow
	 * @return never returns
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
