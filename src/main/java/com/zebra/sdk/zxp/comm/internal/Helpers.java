/*
 * Wraps a ZXPPrn with helpers for the card-printer driver. It caches the device's info map, turns
 * raw status, sensor, network and extended-info replies into string maps, and sends single named
 * settings to the printer. The parse methods catch their own exceptions and record them in the
 * CardError they are given. The set...Parameter methods and checkForError instead copy alarm codes
 * into the Response and throw other device errors as ZebraCardException. Action IDs are stored in
 * a per-printer-serial JSON file under the temp directory, keyed by the cached device info.
 * parseStatusResponse needs setSettings to have supplied a ZxpSettings first.
 */
package com.zebra.sdk.zxp.comm.internal;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.zxp.enumeration.internal.ZXPLimits;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;


import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * One instance serves one ZXPPrn. It holds that printer's cached device info and its settings
 * provider, so instances must not be shared across printers.
 */
public class Helpers {
    /**
     * Static, so every instance sees the same value; each construction overwrites it with the
     * newest DeviceIO.
     */
    static DeviceIO devIO;

    /**
     * Directory for action-ID files, with one "<printer_serial>.json" per printer, so IDs persist
     * across runs and stay separate per device.
     */
    private static final String ACTION_ID_FILE_PATH =
            System.getProperty("java.io.tmpdir") +
            File.separator +
            "ZebraTechnologies" +
            File.separator +
            "zebra_zxp_card_action_ids";

    /**
     * Every device query and command in this class goes through this printer object.
     */
    private ZXPPrn zxpPrn;
    /**
     * Stays null until setSettings is called; parseStatusResponse casts it to ZxpSettings when it
     * checks for a card in prefeed.
     */
    private SettingsProvider settings = null;
    /**
     * Cache filled by getDeviceInfo; null or empty means it has not been fetched yet.
     */
    private Map<String, String> deviceInfo = null;

    /**
     * Creates the action-ID directory up front so that later JSON writes in setActionId have a
     * parent folder to write into.
     */
    public Helpers(DeviceIO devIO, ZXPPrn zxpPrn)
    {
        Helpers.devIO = devIO;
        this.zxpPrn = zxpPrn;
        try{
            File errorFile = new File(ACTION_ID_FILE_PATH);
            if(!errorFile.exists()){
                // The result of mkdirs is ignored. If the directory cannot be made, the later
                // writes in setActionId fail, and those failures are swallowed there.
                errorFile.mkdirs();
            }
        }catch(NullPointerException npe){
        }
    }

    /**
     * Alarm codes are copied to resp.alarmCode and cleared from error, so the caller carries on. Any
     * other positive ID is thrown as a ZebraCardException without a throws clause. IDs of zero or
     * below pass through.
     */
    public static void checkForError (CardError error, ZXPBase.Response resp) {
        // Example: ID 7008 is in the alarm list, so resp.alarmCode becomes 7008 and the error is
        // cleared. ID 65008 is not in the list, so it is thrown.
        if (error.getID() > 0) {
            if (isErrorCodeAlarmCode(error.getID())) {
                resp.alarmCode = error.getID();
                error.clear();
            } else
                throw sneakyThrow(new ZebraCardException(error.getID(), error.getDesc()));
        }
    }

    /**
     * Looks up the text for a code in ZMTError.errorMap; it does no formatting of its own.
     */
    public static String getStatusMessageString (int errorCode) {
        return ZMTError.errorMap.get(errorCode);
    }

    /**
     * Reports 64-bit only on Windows, and only when the JVM data-model property contains "64".
     * Every other OS returns false.
     */
    public static boolean is64bit () {
        if (System.getProperty("os.name").toLowerCase().contains("windows"))
            return System.getProperty("sun.arch.data.model").contains("64");

        return false;
    }

    /**
     * Thirteen codes count as alarms, meaning conditions the caller keeps going through.
     * checkForError and parseStatusResponse use this list to choose between alarmCode and a thrown
     * error or errorCode.
     */
    public static boolean isErrorCodeAlarmCode(int errorCode) {
        switch (errorCode) {
            case 4001: case 4014: case 5004: case 7005: case 7008:
            case 7028: case 7039: case 9001: case 9105:
                return true;

            // The codes parseStatusResponse sets for feeder mag-head failure (5002) and card path
            // jam (5001) are in this group, so those states are treated as alarms.
            case 5001: case 5002: case 7025: case 7026:
                return true;
        }

        return false;
    }

    /**
     * Read the existing card ID from file.
     * @return New card ID.
     */
    public synchronized int getNextActionId() {
        // Calls getDeviceInfo, which may query the printer on first use, because the file name
        // depends on the serial number.
        String serialNumber = getDeviceInfo(new CardError()).get("printer_serial");
        File cardIdFile = new File(ACTION_ID_FILE_PATH, serialNumber + ".json");
        int nextCardId = 1;

        //If file doesn't exist, write 0 to the file and return id 1.
        if (!cardIdFile.exists()) {
            setActionId(0);
            return nextCardId;
        }

        // When the file exists the stored ID is read, and the next one is returned without being
        // written back; only the missing-file and wrap paths write here. Example: a file holding
        // {"id":41} returns 42.
        try {
            TypeReference<Map<String, Integer>> typeRef
                    = new TypeReference<Map<String, Integer>>() {};

            Map<String, Integer> actionIdMap = JacksonObjectMapperFactory.getInstance().readValue(cardIdFile, typeRef);

            Integer actionId = actionIdMap.get("id");
            // A file without an "id" key yields 1 and is left unchanged.
            if(actionId == null) {
                return nextCardId;
            }

            // Action IDs wrap around to 1 after 999.
            if (actionId.intValue() + 1 > 999) {
                try {
                    // Example: a stored 999 makes the next value 1000, so 0 is written and 1 is
                    // returned. The next call then returns 1 again unless the caller stores 1 with
                    // setActionId.
                    setActionId(0);
                    return nextCardId;
                } catch (Exception e) {
                    //Do nothing.
                }
            }
            nextCardId = actionId.intValue() + 1;
            return nextCardId;
        } catch (Exception e) {
            // A file that cannot be read or parsed yields 1, and the file is left as it was.
            return nextCardId;
        }
    }

    /**
     * Write the new card ID to the card ID file.
     * @param newCardId New card ID.
     */
    public synchronized void setActionId (int newCardId) {
        // Uses the same serial-keyed file name as getNextActionId, so both methods must resolve
        // the same cached serial.
        String serialNumber = getDeviceInfo(new CardError()).get("printer_serial");
        try {
            // Writes a one-key JSON object such as {"id":5}. Write failures are swallowed, so a
            // failed save passes silently and the next read falls back as shown above.
            Map<String, Integer> actionIdMap = Collections.singletonMap("id", newCardId);
            JacksonObjectMapperFactory.getInstance()
                    .writeValue(new File(ACTION_ID_FILE_PATH, serialNumber + ".json"), actionIdMap);
        } catch (Exception ex) {
            // Nothing to do.
        }
    }

    /**
     * Renders the bytes as unsigned big-endian hex with two digits per byte, padded with leading
     * zeros. Example: {0x0A, 0xFF} is formatted with "%04X", and value 2815 gives "0AFF".
     */
    public String byteArrayToString (byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }

    /**
     * Checks a planned print type against the graphics objects already queued on the same side. At
     * the first conflict it records error 65008 in actErr and returns; it never throws, so the
     * caller must check actErr.
     */
    public void checkDuplicatePrintTypes (CardSide sideA, PrintType printTypeA, CardError actErr) {
        int graphicsObjectNum = zxpPrn.getGraphicsObjectCount();

        if (graphicsObjectNum >= 1)
        {
            for (int grOI = 0; grOI < graphicsObjectNum; ++grOI)
            {
                // Objects on the other card side are never a conflict.
                if (zxpPrn.grData.get(grOI).side == sideA)
                {
                    String errorMsg;

                    // MonoK and WhiteResin on one side conflict with each other even though they
                    // are different types.
                    if (((zxpPrn.grData.get(grOI).printType == PrintType.WhiteResin) && (printTypeA == PrintType.MonoK)) ||
                            ((zxpPrn.grData.get(grOI).printType == PrintType.MonoK) && (printTypeA == PrintType.WhiteResin)))
                    {
                        errorMsg = "MonoK and WhiteResin print types are not permitted on the same side.";
                    }
                    else if (zxpPrn.grData.get(grOI).printType != printTypeA)
                        continue;
                    else
                        errorMsg = "Multiple " + printTypeA.name() + " print types per side are not permitted.";

                    actErr.ERRSET_DESC(65008, errorMsg);
                    return;
                }
            }
        }
    }

    /**
     * Queries the device status.
     * @return Alarm code if one is set, otherwise the error code
     */

    public int checkForAlarm(CardError actErr) {
        // Queries live status rather than cached data. A positive alarm code takes priority over
        // the error code.
        ZXPBase.Response cardREsp = new ZXPBase.Response();
        zxpPrn.getDeviceStatus (cardREsp, actErr);

        int alarmCode = cardREsp.alarmCode;
        if (alarmCode > 0)
            return alarmCode;
        else
            return cardREsp.errorCode;
    }

    /**
     * Relies on getDeviceInfo, so the first call may query the printer. The check passes only when
     * the mag encoding key is present.
     */
    public void checkForMag (CardError err) throws ZebraCardException {
        if (!hasMagEncoder(err))
            throw new ZebraCardException(1013, ZMTError.errorMap.get(1013));
    }

    /**
     * Any SettingsException comes from hasSmartCard, when the hardware-options reply is not a
     * number.
     */
    public void checkForSmartCard (CardError err) throws ZebraCardException, SettingsException {
        if (!hasSmartCard(err))
            throw new ZebraCardException(65013, ZMTError.errorMap.get(65013));
    }

    // returns 1 if version1 is greater, -1 if version2 is greater, 0 if versions are equal
    public int compareFwVersions(String version1, String version2){
        int v1Major = 0;
        int v1Minor = 0;
        int v1Point = 0;
        int v2Major = 0;
        int v2Minor = 0;
        int v2Point = 0;
        int start = 0;
        int end = 0;

        // Example "12.34.56": the major part is "12", the minor part is "34" (characters 3 to 4),
        // and the point part is "56". Each part reads at most two digits, so "123.4.5" has major
        // 12.
        end = version1.indexOf(".", start);    //get Major index
        if( end != -1){
            // Without a first dot the major part stays 0 and start becomes 0, so the minor search
            // then starts from the beginning of the string.
            v1Major = Integer.parseInt(version1.substring(start,Math.min(2, end)));
        }
        start = end+1;

        end = version1.indexOf(".", start);    //get Minor index
        if( end != -1){
            // The point part is read only when a second dot exists. For "1.2" both the minor and
            // point parts stay 0, so it compares equal to "1.0.0".
            v1Minor = Integer.parseInt(version1.substring(start,Math.min(start+2, end)));
            start = end+1;
            // The point part is the one or two characters after the second dot; "1.2.345" gives
            // 34. Non-digit text there throws NumberFormatException to the caller.
            v1Point = Integer.parseInt(version1.substring(start,Math.min(start+2, version1.length())));
        }

        // second version
        start = 0;
        end = 0;
        end = version2.indexOf(".", start);    //get Major index
        if( end != -1){
            v2Major = Integer.parseInt(version2.substring(start,Math.min(2, end)));
        }
        start = end+1;

        end = version2.indexOf(".", start);    //get Minor index
        if( end != -1){
            v2Minor = Integer.parseInt(version2.substring(start,Math.min(start+2, end)));
            start = end+1;
            v2Point = Integer.parseInt(version2.substring(start,Math.min(start+2, version2.length())));
        }

        // Parts are compared in order major, minor, point. Example: "1.10.2" against "1.9.15"
        // returns 1, because minor 10 is greater than 9 before the point parts are compared.
        if(v1Major > v2Major){
            return 1;
        }

        if(v1Major < v2Major){
            return -1;
        }

        if(v1Minor > v2Minor){
            return 1;
        }

        if(v1Minor < v2Minor){
            return -1;
        }

        if(v1Point > v2Point){
            return 1;
        }

        if(v1Point < v2Point){
            return -1;
        }

        return 0;
    }

    /**
     * Returns true when every requested track came back empty. The flags are ORed into a mask,
     * with Track1=1, Track2=2 and Track3=4 as the case labels show.
     */
    public boolean createMagReadAlarm (EnumSet<DataSource> magSources, MagTrackData magData) {
        boolean retVal = false;
        int valueSum = 0;
        for (DataSource dataSource : magSources)
            valueSum |= dataSource.getValue();

        // Example: Track1 and Track3 give 5, which raises the alarm only if both tracks are empty.
        // An empty source set gives 0 and falls to default, returning false.
        switch (valueSum) {
            case 1: //Track1
                if (magData.track1Data.isEmpty())
                    retVal = true;
                break;
            case 2: //Track2
                if (magData.track2Data.isEmpty())
                    retVal = true;
                break;
            case 3: //Track1|Track2
                if (magData.track1Data.isEmpty() && magData.track2Data.isEmpty())
                    retVal = true;
                break;
            case 4: //Track3
                if (magData.track3Data.isEmpty())
                    retVal = true;
                break;
            case 5: //Track1 | Track3
                if (magData.track1Data.isEmpty() && magData.track3Data.isEmpty())
                    retVal = true;
                break;
            case 6: //Track2 | Track3
                if (magData.track2Data.isEmpty() && magData.track3Data.isEmpty())
                    retVal = true;
                break;
            case 7: //All
                if (magData.track1Data.isEmpty() && magData.track2Data.isEmpty() && magData.track3Data.isEmpty())
                    retVal = true;
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Returns the cache without touching the device; it is null until getDeviceInfo has run.
     */
    public Map<String, String> getCachedDeviceInfo(){
        return deviceInfo;
    }

    public Map<String, String> getDeviceInfo (CardError error) {
        // The printer is queried only while the cache is null or empty; later calls ignore the
        // error argument and reuse the stored map.
        if (deviceInfo == null || deviceInfo.size() == 0)
            deviceInfo = zxpPrn.getDeviceInfo(new ZXPBase.Response(), error, true);   // cache the device info

        return deviceInfo;
    }

    public SettingsProvider getSettings() {
        return settings;
    }

    /**
     * parseExtDevInfo adds "mag.encoding_type" only when bit 0x01 of the hardware flags is set, so
     * the presence of the key stands for a mag encoder.
     */
    public boolean hasMagEncoder(CardError error) {
        Map<String, String> devInfo = getDeviceInfo(error);
        return devInfo.containsKey("mag.encoding_type");
    }

    public boolean hasSmartCard(CardError error) throws SettingsException {
        try {
            // Asks the device directly instead of using the cached info, so each call sends a
            // command.
            String hdwr = zxpPrn.getHardwareOptions(new ZXPBase.Response(), error);

            // The reply is decimal text tested for bit 0x08 or 0x20. Example: "40" is 0x28, which
            // has bit 0x08, so the result is true. "2" has neither bit, so the result is false.
            if (error.getID() == 0)
                return (Integer.parseInt(hdwr.trim()) & 0x08) == 0x08 ||
                        (Integer.parseInt(hdwr.trim()) & 0x20) == 0x20;
        } catch (NumberFormatException e) {
            // A non-numeric reply is wrapped so that callers see a SettingsException instead of a
            // NumberFormatException.
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        // Also reached when the query set an error; in that case the reply is not parsed.
        return false;
    }

    /**
     * Determines if the printer being used is a ZXP31C or ZXP32C model.
     * @return True if the cached model matches, false otherwise.
     */
    public boolean isDamuPrinter(){
        // Uses only the cached info and never fetches, so it returns false until getDeviceInfo has
        // filled the cache.
        return deviceInfo != null && (deviceInfo.get("printer_model").contains("ZXP31C") || deviceInfo.get("printer_model").contains("ZXP32C"));
    }

    public boolean isJobBufferFull() {
        int activeJobCount = zxpPrn.getActiveJobCount();
        int pendingJobCount = zxpPrn.getPendingJobCount();

        // Full means active plus pending jobs have reached MaxJobCount. Example: if the limit is
        // 4, then 2 active plus 2 pending counts as full.
        return (activeJobCount + pendingJobCount) < ZXPLimits.MaxJobCount.getValue() ? false : true;
    }

    /**
     * Reads the device's current configuration and writes each reported value into the caller's
     * Setting objects, mutating them. The result holds only the paths the device reported, in the
     * order of the input map's keys.
     */
    public Map<String, Setting> mergeSettings (Map<String, Setting> settings, ZXPBase.Response resp, CardError error) {
        Map<String, String> currSettings = zxpPrn.getConfiguration(resp, error);
        // A non-alarm configuration error is thrown here before any Setting is touched.
        Helpers.checkForError(error, resp);

        Map<String, Setting> retSettings = new LinkedHashMap<>();

        for (String settingPath : settings.keySet())
        {
            if (currSettings.containsKey(settingPath))
            {
                settings.get(settingPath).setValue(currSettings.get(settingPath));
                retSettings.put(settingPath, settings.get(settingPath));
            }
        }

        return retSettings;
    }

    /**
     * Takes the text after the first colon, up to the next space, as the clean threshold. Example:
     * "a:500 b:10" gives "500".
     */
    public Map<String, String> parseCleanParams(String responseStr, CardError err) {
        Map<String, String> cleanParams = new LinkedHashMap<>();
        try {
            int keyStartIdx = responseStr.indexOf(":");

            if (keyStartIdx != -1) {
                // If no space follows the colon, substring gets -1 and throws; the catch below
                // then records 65535 and returns an empty map.
                int keyEndIdx = responseStr.indexOf(" ", keyStartIdx);
                cleanParams.put("cleaning_thresholds.x_direction_card_path", responseStr.substring(keyStartIdx + 1, keyEndIdx));

                // When no second key follows, 65006 is recorded, but the value already parsed is
                // still returned.
                if (responseStr.indexOf(":", keyEndIdx) == -1)     // no further key found
                    err.ERRSET_ID(65006);
            } else
                err.ERRSET_ID(65006);
        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return cleanParams;
    }

    /**
     * Reads fixed offsets from the extended device-info block. Multi-byte numbers are big-endian
     * signed shorts, and text fields use the platform default charset with padding trimmed. A
     * block too short for an offset throws, and the catch returns the entries made so far with
     * 65535 recorded.
     */
    public Map<String, String> parseExtDevInfo (byte[] devInfo, int devInfoLen, ZXPBase.Response resp, CardError err) {
        Map<String, String> parsedInfo = new LinkedHashMap<>();

        try {

            parsedInfo.put("printer_model", new String(devInfo, 32, 16).trim());
            parsedInfo.put("oem_country", new String(devInfo, 28, 4).trim());
            parsedInfo.put("imaging_parameters.monochrome_bias", Byte.toString(devInfo[6]));

            // Depends on the model string read just above: any model containing "32" is reported
            // as two-sided.
            parsedInfo.put("print_type", parsedInfo.get("printer_model").contains("32")? "2_side" : "1_side");

            parsedInfo.put("firmware_version", new String(devInfo, 56, 16).trim());
            parsedInfo.put("vendor", new String(devInfo, 72, 32).trim());
            parsedInfo.put("printer_serial", new String(devInfo, 104, 16).trim());
            parsedInfo.put("printhead_serial", new String(devInfo, 120, 16).trim());
            parsedInfo.put("imaging_parameters.printhead_resistance",
                    Short.toString(ByteBuffer.wrap(devInfo, 24, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            // The major part is decimal and the minor part is lowercase hex. Example: bytes 2 and
            // 0x1A give "2.1a".
            String mabFirmwareVer = String.format("%d.%x", devInfo[4], devInfo[5]);
            parsedInfo.put("mab_fw_version", mabFirmwareVer);

            parsedInfo.put("mech_adjustments.card_x_offset_front",
                    Short.toString(ByteBuffer.wrap(devInfo, 8, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            parsedInfo.put("mech_adjustments.card_x_offset_back",
                    Short.toString(ByteBuffer.wrap(devInfo, 10, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            parsedInfo.put("mech_adjustments.card_y_offset_front",
                    Short.toString(ByteBuffer.wrap(devInfo, 12, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            parsedInfo.put("mech_adjustments.card_y_offset_back",
                    Short.toString(ByteBuffer.wrap(devInfo, 14, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            parsedInfo.put("mech_adjustments.card_end_of_print",
                    Short.toString(ByteBuffer.wrap(devInfo, 16, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            // The flags word at offset 20 drives the mag, encoder and smart-card keys;
            // hasMagEncoder depends on the mag keys being added only when bit 0x01 is set.
            short flags = ByteBuffer.wrap(devInfo, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            if ((flags & 0x01) == 0x01) {   // mag flags
                parsedInfo.put("mag.coercivity", devInfo[26] == 0? "Low" : "High");
                parsedInfo.put("mag.encoding_type", devInfo[27] == 0? "JIS" : "ISO");
            }

            // The raw flags word is also stored as signed decimal, so a word with the top bit set
            // appears as a negative number.
            parsedInfo.put("device.hardware_options",
                    Short.toString(ByteBuffer.wrap(devInfo, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            boolean hasSmartCard = false;
            boolean hasContactStation = false;

            flags = ByteBuffer.wrap(devInfo, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            if ((flags & 0x08) == 0x08) {   // has contact/less encoder?
                parsedInfo.put("internal_encoder.contact_encoding", "yes");
                parsedInfo.put("internal_encoder.contactless_encoder", "MIFARE");
                hasSmartCard = true;
            } else {
                parsedInfo.put("internal_encoder.contact_encoding", "no");
                parsedInfo.put("internal_encoder.contactless_encoder", "None");
            }

            // The contact-station bit comes from a second flags word, at offset 22.
            flags = ByteBuffer.wrap(devInfo, 22, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            if ((flags & 0x02) == 0x02) {
                parsedInfo.put("contact_station", "yes");
                hasContactStation = true;
            } else
                parsedInfo.put("contact_station", "no");

            // The smart-card x-offset is reported only when an encoder or contact station exists,
            // so callers must allow the key to be missing.
            if (hasSmartCard || hasContactStation)
                parsedInfo.put("mech_adjustments.card_smart_card_x_offset",
                        Short.toString(ByteBuffer.wrap(devInfo, 18, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return parsedInfo;
    }

    /**
     * Maps the binary extended-status block into card, counter, ribbon, sensor and LCD entries. On
     * a short block it stops at the first bad offset, keeps the entries made so far, and records
     * 65535.
     */
    public Map<String, String> parseExtStatusInfo(String responseStr, byte[] infoBytes, int infoLen,
                                                  ZXPBase.Response resp, CardError err) {
        Map<String, String> cardMap = new LinkedHashMap<>();

        try {
            cardMap.put("card.atm_mode", Byte.toString(infoBytes[8]));
            cardMap.put("card.prefeed_mode", Byte.toString(infoBytes[7]));
            cardMap.put("usage_counters.num_cards_printed",
                    Integer.toString(ByteBuffer.wrap(infoBytes, 24, 4).order(ByteOrder.BIG_ENDIAN).getInt()));
            cardMap.put("usage_counters.num_panels_printed",
                    Integer.toString(ByteBuffer.wrap(infoBytes, 28, 4).order(ByteOrder.BIG_ENDIAN).getInt()));
            cardMap.put("media_info.ribbon.type", Byte.toString(infoBytes[9]));
            // Gets the ribbon description from the printer object, using the ribbon type byte.
            cardMap.put("media_info.ribbon.description", zxpPrn.getRibbonDesc(infoBytes[9]));
            cardMap.put("media_info.ribbon.oem_country", new String(infoBytes, 32, 4).trim());
            cardMap.put("media_info.ribbon.panels_remaining",
                    Short.toString(ByteBuffer.wrap(infoBytes, 16, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
            cardMap.put("media_info.ribbon.initial_size",
                    Short.toString(ByteBuffer.wrap(infoBytes, 18, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
            cardMap.put("device.sensors",
                    Short.toString(ByteBuffer.wrap(infoBytes, 14, 2).order(ByteOrder.BIG_ENDIAN).getShort()));

            // LCD text ends at the first zero byte or after 36 bytes.
            int lcdEnd = 36;
            // Example: if byte 41 is zero, the LCD text is bytes 36 to 40, five characters. The
            // scan never reads past offset 71.
            while (lcdEnd < 72 && infoBytes[lcdEnd] != 0)
                ++lcdEnd;
            cardMap.put("lcd.text", new String(infoBytes, 36, lcdEnd - 36));

            // The alarm is copied last, so a parse failure earlier leaves resp.alarmCode
            // untouched. The byte is signed, so values above 127 become negative and are not
            // treated as alarms elsewhere.
            resp.alarmCode = (int)infoBytes[12];
        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return cardMap;
    }

    /**
     * Parses the text after the first space as a binary number, ignoring spaces. A reply without a
     * space is parsed whole. Some bits mean "closed" or "clear" when set, so their meaning is
     * inverted.
     */
    public Map<String, String> parseSensorStates(String responseStr, CardError err) {

        Map<String, String> sensors = new HashMap<>();

        try {
            int paramStart = responseStr.indexOf(" ");
            paramStart = paramStart != -1 ? paramStart + 1 : 0;

            String sensorString = responseStr.substring(paramStart);
            // Example: "ST 11 0000 0001" is 0x301. MainDoorOpen and MagSensorBlocked become "no",
            // FlipperSensorBlocked becomes "yes", FeederDoorOpen becomes "yes", and
            // FlipperPosition becomes "feed".
            int intValue = Integer.parseInt(sensorString.replace(" ", ""), 2);
            sensors.put("MainDoorOpen", ((intValue & 0x01) == 0x01) ? "no" : "yes");            //LSB
            sensors.put("FeederDoorOpen", ((intValue & 0x40) == 0x40) ? "no" : "yes");        //Bit 6
            sensors.put("PrintSensorBlocked", ((intValue & 0x20) == 0x20) ? "yes" : "no");    //Bit 5
            sensors.put("MagSensorBlocked", ((intValue & 0x200) == 0x200) ? "no" : "yes");    //Bit 9
            sensors.put("ATMSensorBlocked", ((intValue & 0x10) == 0x10) ? "yes" : "no");    //Bit 4
            sensors.put("FlipperSensorBlocked", ((intValue & 0x100) == 0x100) ? "yes" : "no"); //Bit 8
            sensors.put("FlipperPosition", ((intValue & 0x80) == 0x80) ? "print" : "feed");        //Bit 7
        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return sensors;
    }

    /**
     * Reads fixed character columns from the sensor reply. A reply too short for a column throws,
     * leaving the earlier entries and recording 65535.
     */
    public Map<String, String> parseSensorValues(String responseStr, CardError err) {

        Map<String, String> sensors = new LinkedHashMap<>();

        try {
            sensors = new HashMap<>();
            // The temperature and main voltage are stored as the raw text, with a comma decimal
            // separator changed to a dot.
            sensors.put("PrintHeadTemperature", responseStr.substring(0, 3));
            sensors.put("VoltageMain", responseStr.substring(12, 16).replaceAll(",", "."));
            // Three-digit raw readings are scaled from 0–255 to 0–3.3 V. Example: "128" gives
            // 128/255*3.3, about 1.656.
            sensors.put("VoltageRibbonSensor", Float.toString((float) (Float.parseFloat(responseStr.substring(4, 7)) / 255.0F * 3.3)));
            sensors.put("VoltageRibbonColorSensor", Float.toString((float) (Float.parseFloat(responseStr.substring(17, 20)) / 255.0F * 3.3)));
            sensors.put("VoltageCamASensor", Float.toString((float) (Float.parseFloat(responseStr.substring(25, 28)) / 255.0F * 3.3)));
            sensors.put("VoltageCamBSensor", Float.toString((float) (Float.parseFloat(responseStr.substring(21, 24)) / 255.0F * 3.3)));
            sensors.put("VoltagePrintHeadPosition", Float.toString((float) (Float.parseFloat(responseStr.substring(29, 32)) / 255.0F * 3.3)));
            sensors.put("VoltageMagEncoderPositionSensor", Float.toString((float) (Float.parseFloat(responseStr.substring(33, 36)) / 255.0F * 3.3)));

        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return sensors;
    }

    /**
     * Reduces a space-separated status reply to "alarm_handling" or "idle". It sets resp.alarmCode
     * or resp.errorCode along the way and notifies the printer's alarm handler.
     */
    public String parseStatusResponse(String responseStr, ZXPBase.Response resp, CardError err) {
        // On parse failure the original response string is returned.
        String retVal = responseStr;

        try {
            String[] statusValues = responseStr.split(" ");

            // CoverOpen LidOpen StatusError FeederStatus ErrorCode StatusOut
            if (statusValues.length >= 5) {

                // The fifth field is the device error code. Non-numeric fields throw and are
                // recorded as 65535, and the reply is then returned unchanged.
                int eCode = Integer.parseInt(statusValues[4]);  // get the error code

                int alarmCode;
                // When there is no error code, the status flags are checked in a fixed priority
                // order and only the first match sets an alarm. Example: "0 1 0 0 0" sets 7028 for
                // lid open.
                if (eCode <= 0) { // no error code, so check for an alarm state
                    if (Integer.parseInt(statusValues[0]) == 1)       // cover open
                        resp.alarmCode = 7008;
                    else if (Integer.parseInt(statusValues[1]) == 1) // lid open
                        resp.alarmCode = 7028;
                    else if (Integer.parseInt(statusValues[2]) == 1) // Feeder Status Mag Head Failure
                        resp.alarmCode = 5002;
                    else if (Integer.parseInt(statusValues[2]) == 2) // Feeder Status card path jam
                        resp.alarmCode = 5001;
                    else if (Integer.parseInt(statusValues[2]) == 3) // Feeder Status illegal card in mag station
                        resp.alarmCode = 5004;
                    else if (Integer.parseInt(statusValues[3]) == 1
                             && ((ZxpSettings) settings).getSettingById("card.prefeed_mode", err).getValue().trim().equals("1"))     // Card in Prefeed
                        resp.alarmCode = 4001;

                    alarmCode = resp.alarmCode;
                } else {
                    // DevRespHdr is an inner class, so it needs an enclosing ZXPBase instance;
                    // this throwaway instance exists only to build the header argument.
                    ZXPBase zxpBaseInstanceHack = new ZXPBase(null);       // required to grab InnerClass reference
                    alarmCode = ZXPBase.mapErrorResponse(eCode, zxpBaseInstanceHack.new DevRespHdr());

                    // The mapped code goes to alarmCode if it is in the alarm list, and to
                    // errorCode otherwise.
                    if (isErrorCodeAlarmCode(alarmCode))
                        resp.alarmCode = alarmCode;
                    else
                        resp.errorCode = alarmCode;
                }

                // Any positive mapped code, alarm or error, gives "alarm_handling" and notifies
                // the handler. Zero or below gives "idle".
                if (alarmCode > 0) {
                    retVal = "alarm_handling";
                    zxpPrn.notifyAlarmHandler(alarmCode);
                } else
                    retVal = "idle";
            } else
                err.ERRSET_ID(65006);
        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return retVal;
    }

    /**
     * Pulls the IP address, mask, gateway, DHCP state and MAC from the reply. Each value runs from
     * its label to the next space; a value at the very end of the reply has no space, which
     * throws, skips the later keys, and records 65535.
     */
    public Map<String, String> parseUsbNetResponse(String responseStr, CardError err) {

        Map<String, String> netParams = new LinkedHashMap<>();

        try {
            // The reply is lowercased first so that labels match in any case; stored values,
            // including the MAC hex, come out lowercase too.
            responseStr = responseStr.toLowerCase();

            int ipParamStart = responseStr.indexOf("ip:");
            if (ipParamStart != -1) {
                ipParamStart = ipParamStart + 3;
                int ipParamEnd = responseStr.indexOf(' ', ipParamStart);
                netParams.put("ethernet.ip_address", responseStr.substring(ipParamStart, ipParamEnd));
            }

            int maskParamStart = responseStr.indexOf("m:");
            if (maskParamStart != -1) {
                maskParamStart = maskParamStart + 2;
                int maskParamEnd = responseStr.indexOf(' ', maskParamStart);
                netParams.put("ethernet.subnet_mask", responseStr.substring(maskParamStart, maskParamEnd));
            }

            int gwParamStart = responseStr.indexOf("g:");
            if (gwParamStart != -1) {
                gwParamStart = gwParamStart + 2;
                int gwParamEnd = responseStr.indexOf(' ', gwParamStart);
                netParams.put("ethernet.gateway", responseStr.substring(gwParamStart, gwParamEnd));
            }

            // DHCP counts as enabled if "enabled" appears anywhere in the reply, not just next to
            // a DHCP label.
            boolean dhcpOn = responseStr.indexOf("enabled") == -1 ? false : true;
            netParams.put("ethernet.dhcp", dhcpOn ? "enabled" : "disabled");

            int macParamStart = responseStr.indexOf("mac:");
            if (macParamStart != -1) {
                macParamStart = macParamStart + 4;
                int macParamEnd = responseStr.indexOf(' ', macParamStart);
                String macVal = responseStr.substring(macParamStart, macParamEnd);
                // An all-zero MAC is left out, so callers must allow "physical_address" to be
                // missing.
                if (!macVal.equals("00:00:00:00:00:00"))
                    netParams.put("physical_address", responseStr.substring(macParamStart, macParamEnd));
            }
        } catch (Exception e) {
            err.ERRSET_DESC(65535, e.getLocalizedMessage());
        }

        return netParams;
    }

    /**
     * Loads the whole file into memory. Open and read failures propagate as IOException, and both
     * streams are closed either way.
     */
    public byte[] readFirmwareFile(String fileName) throws IOException {
        File firmwareFile = new File(fileName);
        FileInputStream fileInputStream = null;
        DataInputStream dataInputStream = null;

        try{
            fileInputStream = new FileInputStream(firmwareFile);
            dataInputStream = new DataInputStream(fileInputStream);

            // The array is sized from the file length. readFully fills it or throws EOFException.
            int firmDataLen = (int) firmwareFile.length();

            byte[] firmData = new byte[firmDataLen];

            dataInputStream.readFully(firmData, 0, firmDataLen);
            return firmData;
        } finally {
            IOUtils.closeQuietly(dataInputStream);
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Sends one card-handling setting, chosen by a substring of the setting path. An unmatched
     * path sends nothing, and checkForError then finds no error. Non-alarm errors are thrown;
     * alarms are copied into the response, which is then discarded.
     */
    public void setCardParameter (String setting, String value) {
        ZXPBase.Response cmdResp = new ZXPBase.Response();
        CardError devErr = new CardError("setCardParameter");

        if (setting.contains("card.atm_mode"))
            zxpPrn.setATMFeedMode(value, cmdResp, devErr);
        else if (setting.contains("card.prefeed_mode"))
            zxpPrn.setPreFeedState(value, cmdResp, devErr);

        Helpers.checkForError(devErr, cmdResp);
    }

    /**
     * The same pattern as setCardParameter, for the clean interval only; other paths send nothing.
     */
    public void setCleaningParameter(String setting, String value){

        ZXPBase.Response cmdResp = new ZXPBase.Response();
        CardError devErr = new CardError("setCleaningParameters");

        if(setting.contains("cleaning_thresholds.x_direction_card_path"))
            zxpPrn.setCleanInterval(value, cmdResp, devErr);

        Helpers.checkForError(devErr, cmdResp);  // this handles the response validation

    }

    /**
     * Sends the printhead resistance or the monochrome bias, matching the keys that
     * parseExtDevInfo reports. Other paths send nothing.
     */
    public void setImagingParameter (String setting, String value) {
        ZXPBase.Response cmdResp = new ZXPBase.Response();
        CardError devErr = new CardError("setImagingParameter");

        if (setting.contains("imaging_parameters.printhead_resistance"))
            zxpPrn.setPrintheadResistance(value, cmdResp, devErr);
        else if(setting.contains("imaging_parameters.monochrome_bias"))
            zxpPrn.setMonoBias(value, cmdResp, devErr);

        Helpers.checkForError(devErr, cmdResp);  // this handles the response validation
    }

    /**
     * Sends LCD brightness or contrast, chosen by substring. Other paths send nothing before
     * checkForError runs.
     */
    public void setLcdParameter(String setting, String value){
        ZXPBase.Response cmdResp = new ZXPBase.Response();
        CardError devErr = new CardError("setLcdParameters");

        if(setting.contains("lcd_brightness"))
            zxpPrn.setBrightness(value, cmdResp, devErr);
        else if(setting.contains("lcd_contrast"))
            zxpPrn.setContrast(value, cmdResp, devErr);

        Helpers.checkForError(devErr, cmdResp);  // this handles the response validation
    }

    /**
     * Picks the track from "track1", "track2" or "track3" in the path. If none matches, the
     * command is still sent, with a null track.
     */
    public void setMagStartSentinelParameter(String setting, String value){
        CardError devErr = new CardError("setMagStartSentinelParameter");

        TrackNumber trackNum = null;
        if(setting.contains("track1")) {
            trackNum = TrackNumber.Track1;
        } else if (setting.contains("track2")) {
            trackNum = TrackNumber.Track2;
        } else if (setting.contains("track3")) {
            trackNum = TrackNumber.Track3;
        }

        ZXPBase.Response cmdResp = new ZXPBase.Response();
        zxpPrn.setMagStartSentinelOffset(trackNum, value, cmdResp, devErr);

        Helpers.checkForError(devErr, cmdResp);  // this handles the response validation
    }

    /**
     * Each mech-adjustment key maps to its own printer command prefix. Only the first matching key
     * is sent, and no two keys here contain one another.
     */
    public void setMechAdjustmentParameter (String setting, String value) {
        ZXPBase.Response cmdResp = new ZXPBase.Response();
        CardError devErr = new CardError("setMechAdjustmentParameter");

        if (setting.contains("mech_adjustments.card_x_offset_front"))
            zxpPrn.setXOffset("+O", value, cmdResp, devErr);                // front side x-offset
        else if (setting.contains("mech_adjustments.card_x_offset_back"))
            zxpPrn.setXOffset("+OB", value, cmdResp, devErr);               // back side x-offset
        else if (setting.contains("mech_adjustments.card_y_offset_front"))
            zxpPrn.setYOffset("+OY", value, cmdResp, devErr);               // front side y-offset
        else if (setting.contains("mech_adjustments.card_y_offset_back"))
            zxpPrn.setYOffset("+OYB", value, cmdResp, devErr);              // back side y-offset
        else if (setting.contains("mech_adjustments.card_end_of_print"))
            zxpPrn.setECOffset("+EC", value, cmdResp, devErr);              // end of card adjustment
        else if (setting.contains("mech_adjustments.card_smart_card_x_offset"))
            zxpPrn.setSmartCardOffset(value, cmdResp, devErr);              // smart card x-offset

        Helpers.checkForError(devErr, cmdResp);  // this handles the response validation
    }

    /**
     * Must be called before parseStatusResponse can check the prefeed alarm.
     */
    public void setSettings (SettingsProvider newSettings) {
        settings = newSettings;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter T is inferred as RuntimeException at the call site, so a checked
        // exception passes the compiler unchecked. Callers write "throw sneakyThrow(...)" so the
        // compiler sees the branch end, even though this method itself always throws.
        throw (T) thrown;
    }
}
