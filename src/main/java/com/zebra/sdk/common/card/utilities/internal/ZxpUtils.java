package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.util.internal.StringUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns hex status lines from ZXP printers into named setting values.
 */
public class ZxpUtils {

	/**
	 * Converts various ZXP specific binary printer data to fields within a HashMap.
	 * The output fields are designed to work with printer settings.
	 *
	 * @param deviceInfo The map to append the fields to.
	 * @param binData The input binary data.
	 */
	private static void convertZxpDeviceInfo(Map<String, String> deviceInfo, byte[] binData) {
		// get the model, firmware, vendor and serial number
		deviceInfo.put("MODEL", new String(binData, 32, 16).trim());
		// Text fields are fixed-width at offsets 32, 56, 72 and 104 and use the platform default
		// charset, so device data must be at least 120 bytes.
		deviceInfo.put("FIRMWARE_VERSION", new String(binData, 56, 16).trim());
		deviceInfo.put("VENDOR", new String(binData, 72, 32).trim());
		deviceInfo.put("SERIAL_NUMBER", new String(binData, 104, 16).trim());

		// get the MAB (Main Board) firmware version
		deviceInfo.put("MAB_FIRMWARE", String.format("%d.%x", binData[4], binData[5]));

		// get the magnetic encoder type
		int encoderFlags = ByteBuffer.wrap(binData, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort();
		// Flags are 16-bit big-endian, so bytes 20..21 of {0x00,0x09} give 9. Bit value 1 fills
		// MAG_ENCODER from byte 28, and bit value 8 adds CONTACT_ENCODER.
		String magEncoder = "none";
		if ((encoderFlags & 1) == 1)
			magEncoder = (binData[28] == 0) ? "jis" : "iso";
		deviceInfo.put("MAG_ENCODER", magEncoder);

		// get other encoder flags
		if ((encoderFlags & 8) == 8)
			deviceInfo.put("CONTACT_ENCODER", "yes");

		// check for contact station
		int stationFlags = ByteBuffer.wrap(binData, 22, 2).order(ByteOrder.BIG_ENDIAN).getShort();
		// Station flags come from bytes 22..23, and bit value 2 adds CONTACT_STATION. These keys
		// are only added when set, so a missing key means no.
		if ((stationFlags & 2) == 2)
			deviceInfo.put("CONTACT_STATION", "yes");
	}

	/**
	 * Gets the description given a ribbon code
	 * @param ribbonType the type of ribbon
	 * @return the ribbon description
	 */
	private static String getZxpRibbonDescription(byte ribbonType) {
		// Codes are matched as signed bytes. Several codes share a description, and any code not
		// listed gives "Unknown".
		switch (ribbonType) {
			case 57 : //Mono
				return "MONO";
			case 51: //YMCKOK
				return "YMCKOK";
			case 70: //YMCKO
				return "YMCKO";
			case 2: //YMCKO
                return "YMCKO";
			case 50: //YMCKO
                return "YMCKO";
			case 16: //KDO
				return "KDO";
			case 64: //HALF (single color partial)
			case 30:
				return "HALF";
			case 68: //KDO
			case 54:
				return "KDO";
			case 65: //YMCKO
				return "YMCKO";
			case 32: //HALF_YMCKOKO
				return "HALF_YMCKOKO";
			case 33: //2 partial color (Panel 1.5 partial & 2)
				return "THIRD_YMCKOK";
			case 71: //HALF
			case 52:
				return "HALF";
			case 58: //MONO
			case 62:
			case 63:
			case 0:
				return "MONO";
			case 1: //MONO
				return "MONO";
			case 53:
			case 17: //KRO
				return "KRO";
			case 66: //YMCKOK
				return "YMCKOK";
			case 67: //KRO
				return "KRO";
			case 5:
				return "YMCKOK";
			default:
				return "Unknown";
		}

	}

	/**
	 * Converts various ZXP specific binary printer status data to fields within a HashMap.
	 * The output fields are designed to work with printer settings.
	 *
	 * @param statusInfo The existing map to append to.
	 * @param binData The input binary data; nothing is added if it is null.
	 */
	private static void convertZxpStatusInfo(Map<String, String> statusInfo, byte[] binData) {
		// Missing status data adds nothing to the map.
		if (binData == null) {
			return;
		}

		// get the ribbon type, alarm code, current panel, initial and cards printed
		statusInfo.put("RIBBON_TYPE", Byte.toString(binData[9]));
		statusInfo.put("RIBBON_DESCRIPTION", getZxpRibbonDescription(binData[9]));
		statusInfo.put("ALARM_CODE", Byte.toString(binData[12]));
		// Counters are big-endian, so bytes {0x01,0x2C} at offset 16 read as 300. getShort is
		// signed, so values above 32767 appear negative. Status data must hold at least 28 bytes.
		statusInfo.put("RIBBON_PANEL_CURRENT", Short.toString(ByteBuffer.wrap(binData, 16, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
		statusInfo.put("RIBBON_INITIAL_SIZE", Short.toString(ByteBuffer.wrap(binData, 18, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
		statusInfo.put("CARDS_PRINTED", Integer.toString(ByteBuffer.wrap(binData, 24, 4).order(ByteOrder.BIG_ENDIAN).getInt()));
	}

	/**
	 * Converts both device information string and status information string from ZXP compatible
	 * printers into a HashMap containing key/value pairs for the various printer settings.
	 *
	 * @param statusDataLines deviceInfoData, statusData The two types of data returned from printer.
	 * @return A HashMap containing the key/value pairs of printer settings.
	 */

	public static HashMap<String, String> createZxpMapFromBinaryData(String[] statusDataLines) {
		LinkedHashMap<String, String> statusMap = new LinkedHashMap<String, String>();

		// The first line is always device info, and status info is read only when exactly two
		// lines are given. The LinkedHashMap keeps keys in insertion order.
		convertZxpDeviceInfo(statusMap, StringUtilities.hexToByteArray(statusDataLines[0]));

		if (statusDataLines.length == 2) {
			convertZxpStatusInfo(statusMap, StringUtilities.hexToByteArray(statusDataLines[1]));
		}

		return statusMap;
	}

	/**
	 * Checks whether the serial number in the status map may be used.
	 * It is valid if it is null, empty or does not contain the "&" character.
	 * @param statusMap The printer status map
	 * @return false if the serial number contains the ampersand, true otherwise.
	 */
	public static boolean isZxpSerialNumberValid(Map<String, String> statusMap) {
		String serialNumber = statusMap.get("SERIAL_NUMBER");
		// A missing or empty serial number counts as valid; otherwise it must not contain "&".
		return ((serialNumber == null) || (serialNumber.isEmpty()) || (!serialNumber.contains("&")));
	}
}
