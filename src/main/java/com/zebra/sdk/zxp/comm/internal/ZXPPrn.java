/*
 * Wraps a device channel for a card printer. It queries device information, configuration, sensors
 * and magnetic-encoder settings through inherited command methods and merges the parsed replies
 * into ordered string maps. It also keeps per-job bookkeeping keyed by action ID (status, job
 * variables and magnetic read results), while a separate ProcessJob object runs the jobs. Firmware
 * is sent as a length header, 4096-byte blocks and an XOR checksum. One CardError is threaded
 * through each call: most steps run only while its ID is 0, so the first failure skips the steps
 * after it. setHelpers must be called before any method that uses helpers, and setProcessJob
 * before the job-queue methods, because the constructor leaves both fields null.
 */
package com.zebra.sdk.zxp.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zxp.enumeration.internal.OCPDisplayMode;
import com.zebra.sdk.zxp.job.internal.ProcessJob;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Low-level reads and writes (writeData, readData, getSensorStates and the like) come from
 * ZXPBase. This class adds the parsing, the grouping of replies into maps, and the job
 * bookkeeping.
 */
public class ZXPPrn extends ZXPBase {
    static final String MIN_SUPPORTED_FW_VERSION = "01.99.00";
    private Helpers helpers;
    /**
     * Ordered key list that splits one merged query result in two: filterDeviceInfo keeps only
     * these keys and filterSettingInfo drops them.
     */
    private final String[] deviceKeys;
    /**
     * Final and set only by the constructor, so getReservationToken returns 0 for every instance.
     */
    private final int reservationToken;
    /**
     * Graphics objects keyed by an integer. clearGraphicsData empties the map, and
     * initGraphicsData recreates it only when it is null.
     */
    public Map<Integer, GraphicsData> grData;
    /**
     * Replaced by a fresh object on each setReadMagData call, so it holds the most recently stored
     * track data.
     */
    ReadMagData readMagData;
    /**
     * Copies of job variables keyed by the integer value of the job's "job_id" setting;
     * initJobDataMap fills it.
     */
    public Map<Integer, ZxpJobVariables> jobVarMap;
    /**
     * Keyed by action ID. Whether a key is present is how job methods decide a job is known;
     * unknown IDs get error 13003. Insertion order is kept, so getJobList reports jobs in the
     * order they were first initialised.
     */
    Map<Integer, JobInfo> jobStatusMap;
    Map<Integer, JobStatusInfo> jobStatusPair;
    /**
     * One-shot store: getReadMagData removes an entry once it has been read.
     */
    Map<Integer, ReadMagData> readMagDataMap;
    private ProcessJob processJob;
    private int objectCount;
    private int graphicsCleared;
    /**
     * Static, so setReadMagTimeout on any instance changes the value seen by every instance.
     */
    private static int readMagTimeout = 70000;

    /**
     * Single-bit masks for sensor flags. PRINT_SYNCH and SC_EXTERNAL both have the value 0x20.
     */
    static final int MAIN_DOOR = 1;
    static final int CAM_SENSOR_A = 2;
    static final int CAM_SENSOR_B = 4;
    static final int RIBBON_SENSOR = 8;
    static final int ATM_SENSOR = 0x10;
    static final int FEEDER_DOOR = 0x40;
    static final int FLIPPER_POSITION = 0x80;
    static final int CARD_IN_FLIPPER = 0x100;
    static final int MAG_SENSOR = 0x200;
    static final int PRINT_SYNCH = 0x20;
    static final int SC_EXTERNAL = 0x20;
    static final int SC_INTERNAL = 0x08;

    /**
     * Kept alongside the copy passed to super; used for the comm type, closing, timeouts and the
     * Connection.
     */
    private DeviceIO devIO = null;

    public ZXPPrn(DeviceIO devIO) {
        super(devIO);
        this.reservationToken = 0;
        this.objectCount = 0;
        // Starts at 1 and changes only through setGraphicsClearedFlag.
        this.graphicsCleared = 1;
        this.grData = new HashMap<>();
        // LinkedHashMap so iteration follows the order in which jobs were added.
        this.jobStatusMap = new LinkedHashMap<>();
        this.jobVarMap = new HashMap<>();
        this.readMagData = new ReadMagData();
        this.readMagDataMap = new HashMap<>();
        // Key order here fixes the order of entries in the map filterDeviceInfo returns.
        this.deviceKeys = new String[]{
                "lcd.text",
                "printer_model",
                "oem_country",
                "firmware_version",
                "mab_fw_version",
                "vendor",
                "printer_serial",
                "printhead_serial",
                "device.sensors",
                "mag.coercivity",
                "mag.encoding_type"
        };
        this.devIO = devIO;
    }

    /**
     * Builds a new map in deviceKeys order, not input order, and skips absent keys. For example,
     * input {vendor=A, lcd.text=B, x=C} gives {lcd.text=B, vendor=A}.
     */
    private Map<String, String> filterDeviceInfo(Map<String, String> deviceInfo) {
        Map<String, String> filteredInfo = new LinkedHashMap<>();
        for (String key : deviceKeys) {
            if (deviceInfo.containsKey(key)) {
                filteredInfo.put(key, deviceInfo.get(key));
            }
        }
        return filteredInfo;
    }

    /**
     * Removes the deviceKeys entries in place and returns the same map object, so the caller's map
     * is modified too.
     */
    private Map<String, String> filterSettingInfo(Map<String, String> deviceInfo) {
        for (String key : deviceKeys) {
            if (deviceInfo.containsKey(key)) {
                deviceInfo.remove(key);
            }
        }
        return deviceInfo;
    }

    /**
     * The trimmed interval is added only when the read succeeded; on failure the map comes back
     * empty. checkForError then runs in both cases.
     */
    private Map<String, String> getCleaningParams(Response response, CardError err) {
        Map<String, String> cleaningParams = new LinkedHashMap<>();
        String interval = super.getCleanInterval(response, err);

        if (err.getID() == 0) {
            cleaningParams.put("cleaning_thresholds.x_direction_card_path", interval.trim());
        }

        Helpers.checkForError(err, response);
        return cleaningParams;
    }

    /**
     * Sends one of two query commands, then reads and parses the reply into a map. Checked
     * exceptions from writing or parsing are rethrown through sneakyThrow, so this method needs no
     * throws clause. If err is already set on entry, nothing is sent and an empty map is returned.
     */
    private Map<String, String> getExtCmdData(String modelStr, boolean getExtDeviceInfo, Response response, CardError err) {
        try {
            Map<String, String> extData = new LinkedHashMap<>();

            if (err.getID() == 0) {
                // The flag selects one of two query strings; both end with the same trailing
                // sequence.
                String command = "\u001b" + (getExtDeviceInfo ? "?DI" : "?XS") + "\r\u001bE 2\r";

                try {
                    // ISO-8859-1 maps each char to exactly one byte, so command.length() equals
                    // the byte count passed to writeData.
                    super.writeData(command.getBytes("ISO-8859-1"), command.length(), err);
                } catch (UnsupportedEncodingException e) {
                    throw new SettingsException(e.getLocalizedMessage(), e);
                }

                if (err.getID() == 0) {
                    // Parsing runs only after a successful write. modelStr is passed through
                    // because the non-device-info reply is parsed with the model name.
                    extData.putAll(parseExtCommandResponseData(modelStr, getExtDeviceInfo, response, err));
                }
            }

            return extData;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the device-info query first to learn printer_model, then the second query parsed with
     * that model; the model stays "" if the key is missing. Keys from the second reply overwrite
     * equal keys from the first. The result is filtered to deviceKeys only when both queries
     * succeed; otherwise the unfiltered partial map is returned.
     */
    private Map<String, String> getExtendedDeviceInfo(Response response, CardError err) {
        Map<String, String> extDevInfo = new LinkedHashMap<>();
        String modelStr = "";
        extDevInfo.putAll(getExtCmdData(modelStr, true, response, err));

        if (err.getID() == 0) {
            modelStr = extDevInfo.containsKey("printer_model") ? extDevInfo.get("printer_model") : modelStr;
            extDevInfo.putAll(getExtCmdData(modelStr, false, response, err));

            if (err.getID() == 0) {
                extDevInfo = filterDeviceInfo(extDevInfo);
            }
        }

        return extDevInfo;
    }

    /**
     * Same two-query sequence as getExtendedDeviceInfo, but on success the deviceKeys entries are
     * removed, leaving the remaining setting values.
     */
    private Map<String, String> getExtendedSettingsInfo(Response response, CardError err) {
        Map<String, String> extDevInfo = new LinkedHashMap<>();
        String modelStr = "";
        extDevInfo.putAll(getExtCmdData(modelStr, true, response, err));

        if (err.getID() == 0) {
            modelStr = extDevInfo.containsKey("printer_model") ? extDevInfo.get("printer_model") : modelStr;
            extDevInfo.putAll(getExtCmdData(modelStr, false, response, err));

            if (err.getID() == 0) {
                extDevInfo = filterSettingInfo(extDevInfo);
            }
        }

        return extDevInfo;
    }

    /**
     * All five reads run regardless of earlier failures, each putting whatever the base call
     * returned. The error is checked only once, after the last read.
     */
    private Map<String, String> getMagEncoderParams(Response response, CardError err) {
        Map<String, String> magEncParams = new LinkedHashMap<>();

        magEncParams.put("mech_adjustments.card_mag_x_offset", super.getMagSensorOffset(response, err));
        magEncParams.put("mech_adjustments.card_mag_quiet_zone", super.getMagQuietZone(response, err));
        magEncParams.put("mag_start_sentinel_corrections.track1", super.getMagStartSentinelValue(1, response, err));
        magEncParams.put("mag_start_sentinel_corrections.track2", super.getMagStartSentinelValue(2, response, err));
        magEncParams.put("mag_start_sentinel_corrections.track3", super.getMagStartSentinelValue(3, response, err));

        Helpers.checkForError(err, response);
        return magEncParams;
    }

    /**
     * Brightness is read only when the contrast read succeeded, so a failed first read leaves the
     * map empty.
     */
    private Map<String, String> getOCPParams(Response response, CardError err) {
        Map<String, String> lcdParams = new LinkedHashMap<>();
        String value = super.getContrast(response, err);

        if (err.getID() == 0) {
            lcdParams.put("lcd_contrast", value.trim());
            value = super.getBrightness(response, err);

            if (err.getID() == 0) {
                lcdParams.put("lcd_brightness", value.trim());
            }
        }

        Helpers.checkForError(err, response);
        return lcdParams;
    }

    /**
     * Sends a header, then the data in blocks of 0x1000 (4096) bytes, then one checksum byte
     * followed by '\r'. Any exception becomes error 65535 with its message, unless an error was
     * already recorded.
     */
    private void sendFirmwareData(byte[] firmwareData, CardError err, ProgressMonitor progressMonitor) {
        try {
            int fwLength = firmwareData.length;
            int packetLength = 0x1000;
            // Four fixed bytes followed by the length in big-endian order; for example, 10000
            // bytes (0x2710) gives 00 00 27 10.
            byte[] fwBlockLength = new byte[]{
                    0x1B, 0x44, 0x43, ' ',
                    (byte) ((fwLength >> 24) & 0xff),
                    (byte) ((fwLength >> 16) & 0xff),
                    (byte) ((fwLength >> 8) & 0xff),
                    (byte) (fwLength & 0xff)          };

            super.writeData(fwBlockLength, fwBlockLength.length, err);

            if (err.getID() == 0) {
                byte checkSum = 0;
                int count = 0;
                int offset;
                int remaining = fwLength;

                // For 10000 bytes the blocks are 4096, 4096 and 1808 bytes at offsets 0, 4096 and
                // 8192. Offsets use the 4096 block size because packetLength shrinks only on the
                // final block.
                while (remaining > 0) {
                    byte[] dataBlock = new byte[packetLength];
                    offset = packetLength * count++;

                    if (remaining >= packetLength) {
                        System.arraycopy(firmwareData, offset, dataBlock, 0, packetLength);
                    } else {
                        // Only the final block is shorter. The array stays 4096 long, but only
                        // packetLength bytes are written and checksummed.
                        packetLength = remaining;
                        System.arraycopy(firmwareData, offset, dataBlock, 0, remaining);
                    }

                    super.writeData(dataBlock, packetLength, err);
                    if (err.getID() > 0) {// if any errors then exit
                        break;
                    }

                    // Short pause between blocks before the next write.
                    Sleeper.sleep(20);
                    remaining -= packetLength;
                    if (progressMonitor != null) {
                        // Reports cumulative bytes sent against the total, e.g. 8192 of 10000
                        // after the second block.
                        progressMonitor.updateProgress(fwLength-remaining, fwLength);
                    }

                    for (int i = 0; i < packetLength; i++) {
                        // The running XOR of every byte sent; the compound assignment narrows the
                        // result back to a byte.
                        checkSum ^= (int) dataBlock[i];
                    }
                }

                byte[] checkSumBlock = new byte[]{checkSum, '\r'};
                super.writeData(checkSumBlock, checkSumBlock.length, err);
            }
        } catch (Exception e) {
            if (err.getID() == 0) {
                err.ERRSET_DESC(65535, e.getLocalizedMessage());
            }
        }
    }

    /**
     * True only when the read succeeded and the trimmed reply equals "0"; a failed read gives
     * false.
     */
    private boolean smartCardSensorBlocked(Response response, CardError err) {
        String sensorValue = super.getSmartCardSensor(response, err);
        return err.getID() == 0 && sensorValue.trim().equalsIgnoreCase("0");
    }

    /**
     * Copies every char except those with code 6 into a buffer of the input's length, then builds
     * the string from the filled prefix only. For example, a string of five chars with two code-6
     * chars yields three chars.
     */
    private String stripAckCommandFromResponse(String value) {
        char[] rawData = value.toCharArray();
        int idx = 0;
        char[] strippedData = new char[value.toCharArray().length];

        for (int j = 0; j < value.length(); ++j) {
            char character = rawData[j];
            if (character != 6) {
                strippedData[idx++] = character;
            }
        }

        return new String(strippedData, 0, idx);
    }

    /**
     * Only action IDs that initJobStatusMap registered are forwarded to ProcessJob; any other ID
     * records 13003 and is not queued.
     */
    public void addJobToQueue(int jobId, CardError err) {
        if (jobStatusMap.containsKey(jobId)) {
            this.processJob.addJobToQueue(jobId);
        } else {
            err.ERRSET_ID(13003);
        }

    }

    /**
     * Resets the object count even when the map is null.
     */
    public void clearGraphicsData() {
        if (this.grData != null) {
            this.grData.clear();
        }

        this.setGraphicsObjectCount(0);
    }

    public void clearOCP(Response response, CardError err) {
        super.clearOCPMessage(response, err);
    }

    /**
     * Closes only for the "ENET" comm type; closeSocket closes whatever the type.
     */
    public void closeDeviceStream() {
        if (devIO.getComType().contentEquals("ENET"))
            devIO.close();
    }

    public void closeSocket() {
        devIO.close();
    }

    /**
     * Builds a new map in the source's iteration order. The keys and values are Strings, so later
     * changes to either map do not affect the other.
     */
    public Map<String, String> copyJobSettingsMap(Map<String, String> jobSettings) {
        Map<String, String> jobSettingsCopy = new LinkedHashMap<>();
        Iterator iterator = jobSettings.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, String> entry = (Entry) iterator.next();
            jobSettingsCopy.put(entry.getKey(), entry.getValue());
        }

        return jobSettingsCopy;
    }

    /**
     * Uses only the first line of displayInfo; an empty line list throws
     * IndexOutOfBoundsException. Scroll takes precedence over toggle, and toggle gives Blink. The
     * message is "<mode value> 1 <length> <text>", so "Hi" in normal mode becomes "<Normal value>
     * 1 2 Hi".
     */
    public void displayOCPMessage(OCPDisplayInfo displayInfo, Response response, CardError err) {
        String displayMessage;
        OCPLine ocpLine = displayInfo.line.get(0);
        OCPDisplayMode displayMode = ocpLine.scroll ?
                OCPDisplayMode.Scroll :
                (displayInfo.line.get(0).toggle ? OCPDisplayMode.Blink : OCPDisplayMode.Normal);
        displayMessage = String.format("%d 1 %d %s", displayMode.getValue(), displayInfo.line.get(0).message.length(), displayInfo.line.get(0).message);
        super.setOCPMessage(displayMessage, response, err);
    }

    /**
     * Collapses the active-job value to 1 when it is positive and 0 otherwise. Needs processJob to
     * be set.
     */
    public int getActiveJobCount() {
        return this.processJob.getActiveJob() > 0 ? 1 : 0;
    }

    public String getComType() {
        return devIO.getComType();
    }

    /**
     * Collects settings groups in a fixed order: extended settings, smart-card serial, network,
     * display and cleaning, plus magnetic-encoder values when an encoder is present. Each group is
     * followed by an error check. The device channel is closed afterwards on both branches, so
     * later calls must reopen it.
     */
    public Map<String, String> getConfiguration(Response response, CardError err) {
        Map<String, String> configurationParams = new LinkedHashMap<>();
        if (isOpen()) {
            configurationParams.putAll(getExtendedSettingsInfo(response, err));
            Helpers.checkForError(err, response);
            configurationParams.putAll(getSmartcardSerialNumber(response, err));
            Helpers.checkForError(err, response);
            configurationParams.putAll(getNetworkParams(response, err));
            Helpers.checkForError(err, response);
            configurationParams.putAll(getOCPParams(response, err));
            Helpers.checkForError(err, response);
            configurationParams.putAll(getCleaningParams(response, err));
            Helpers.checkForError(err, response);

            if (helpers.hasMagEncoder(err)) {
                configurationParams.putAll(getMagEncoderParams(response, err));
            }

            // Closing here means each getConfiguration call leaves the channel closed.
            devIO.close();
        } else {
            devIO.close();
            System.out.println("The connection is not open");
            configurationParams = null;
        }

        return configurationParams;
    }

    public Connection getConnection() {
        return devIO.getConnection();
    }

    /**
     * Merges the filtered device info with the network physical_address, if present. Expects a
     * "vendor" entry; its value is cut to the first space-separated word, e.g. "ABC Labs" becomes
     * "ABC".
     */
    public Map<String, String> getDeviceInfo(Response response, CardError err, boolean isPrinterMAEnabled) {
        Map<String, String> deviceInfoMap = new LinkedHashMap<>();
        Map<String, String> deviceInfo = getExtendedDeviceInfo(response, err);
        Helpers.checkForError(err, response);
        deviceInfoMap.putAll(deviceInfo);
        String vendor = deviceInfoMap.get("vendor");
        int index = vendor.indexOf(" ");
        if (index != -1) {
            deviceInfoMap.put("vendor", vendor.substring(0, index));
        }
        Map<String, String> networkParams = getNetworkParams(response, err);
        Helpers.checkForError(err, response);
        if (networkParams.containsKey("physical_address")) {
            deviceInfoMap.put("physical_address", networkParams.get("physical_address"));
        }
        Helpers.checkForError(err, response);
        return deviceInfoMap;
    }

    /**
     * Parses the sensor reply with helpers. When a smart card is present, it adds
     * "SmartCardSensorBlocked" = "yes" or "no" from smartCardSensorBlocked. A failed sensor read
     * returns an empty map.
     */
    public Map<String, String> getDeviceSensorStates(Response response, CardError err) throws SettingsException {
        int i = 0;
        Map<String, String> sensorStates = new LinkedHashMap<>();
        String sensorStatesReply = super.getSensorStates(response, err);
        if (err.getID() == 0) {
            sensorStates = helpers.parseSensorStates(sensorStatesReply, err);
            if (helpers.hasSmartCard(err)){
                if (smartCardSensorBlocked(response, err)) {
                    i = 1;
                }
                sensorStates.put("SmartCardSensorBlocked", i == 0 ? "no" : "yes");
            }
        }
        return sensorStates;
    }

    /**
     * Returns an empty map when the raw read fails; otherwise the parsed name-to-value map.
     */
    public Map<String, String> getDeviceSensorValues(Response response, CardError err) {
        Map<String, String> sensorStates = new LinkedHashMap<>();
        String sensorValuesReply = super.getSensorValues(response, err);
        if (err.getID() == 0) {
            sensorStates = helpers.parseSensorValues(sensorValuesReply, err);
        }
        return sensorStates;
    }

    @Override
    public String getDeviceStatus(Response response, CardError err) {
        // The raw status reaches the parser only after a successful read; on failure the raw
        // string is returned as is.
        String status = super.getDeviceStatus(response, err);
        if (err.getID() == 0) {
            return helpers.parseStatusResponse(status, response, err);
        }
        return status;
    }

    /**
     * Replies longer than 3 bytes take the alarm code from the single character at index 1, so a
     * reply whose second byte is '5' gives alarmCode 5. A non-digit there throws
     * NumberFormatException. Shorter replies set errorCode 65535. In both cases dataLength is
     * cleared.
     */
    public void getErrorFromResponseData(byte[] responseData, int dataLen, Response response) {
        if (dataLen > 3) {
            // Decoded with the platform default charset.
            String sErrCodes = new String(responseData, 0, dataLen);
            response.alarmCode = Integer.parseInt(sErrCodes.substring(1, 2));
        } else {
            response.errorCode = 65535;
        }

        response.dataLength = 0;
    }

    public int getGraphicsClearedFlag() {
        return this.graphicsCleared;
    }

    public int getGraphicsObjectCount() {
        return this.objectCount;
    }

    public Helpers getHelpersRef() {
        return helpers;
    }

    /**
     * Counts jobs whose status string contains "done_error".
     */
    public int getJobErrorsCount() {
        int errorCount = 0;
        Iterator iterator = this.jobStatusMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<Integer, ZXPPrn.JobInfo> entry = (Entry) iterator.next();
            if (entry.getValue().status.contains("done_error")) {
                ++errorCount;
            }
        }

        return errorCount;
    }

    /**
     * Builds one JobStatus per tracked job, holding only the action ID and status string, in
     * insertion order. Any exception is recorded as 65535 and the list built so far is returned.
     */
    public List<JobStatus> getJobList(CardError err) {
        ArrayList jobStatusList = new ArrayList();

        try {
            Iterator iterator = jobStatusMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<Integer, ZXPPrn.JobInfo> entry = (Entry) iterator.next();
                JobStatus job = new JobStatus();
                job.jobId = entry.getValue().actionID;
                job.printStatus = entry.getValue().status;

                jobStatusList.add(job);
            }
        } catch (Exception e) {
            if (err.getID() == 0) {
                err.ERRSET_DESC(65535, e.getLocalizedMessage());
            }
        }

        return jobStatusList;
    }

    /**
     * Copies the stored job record into jobStatus, or records 13003 for an unknown ID. Errors
     * below 65001 are reported as alarms. For example, error 4001 gives alarm 4001 and error 4001,
     * except when the job's card.source is "atm", where the error becomes 0. An error of 65001 or
     * more leaves the alarm at 0 and reports it only as the error. cardPosition is always set to
     * "".
     */
    public void getJobStatus(int actionID, JobStatusInfo jobStatus, CardError err) {
        if (!this.jobStatusMap.containsKey(actionID)) {
            err.ERRSET_ID(13003);
        } else {
            int jobError = (this.jobStatusMap.get(actionID)).error;
            jobStatus.alarmInfo.value = 0;
            jobStatus.errorInfo.value = jobError;
            if (jobError < 65001) {
                if (jobError == 4001) {
                    // Needs a jobVarMap entry with a card.source setting for this ID;
                    // initJobDataMap provides it.
                    String src = this.jobVarMap.get(actionID).jobSettings.get("card.source");
                    if (src.equalsIgnoreCase("atm")) {
                        jobStatus.errorInfo.value = 0;
                        jobStatus.alarmInfo.value = jobError;
                    }
                    else {
                        jobStatus.alarmInfo.value = jobError;
                    }
                } else {
                    jobStatus.alarmInfo.value = jobError;
                }

                // Runs for every error below 65001, so the alarm value equals the job error
                // whichever branch ran.
                jobStatus.alarmInfo.value = jobError;
            }

            // Both descriptions come from the same status-message lookup, including for a value of
            // 0.
            jobStatus.alarmInfo.description = CommandHelperUtil.getStatusMessageString(jobStatus.alarmInfo.value);
            jobStatus.errorInfo.description = CommandHelperUtil.getStatusMessageString(jobStatus.errorInfo.value);
            jobStatus.printStatus = this.jobStatusMap.get(actionID).status;
            jobStatus.copiesCompleted = this.jobStatusMap.get(actionID).copiesCompleted;
            jobStatus.copiesRequested = this.jobStatusMap.get(actionID).copiesRequested;
            jobStatus.magneticEncoding = this.jobStatusMap.get(actionID).magStatus;
            jobStatus.contactSmartCard = this.jobStatusMap.get(actionID).contactStatus;
            jobStatus.contactlessSmartCard = this.jobStatusMap.get(actionID).contactlessStatus;
            jobStatus.cardPosition = "";
        }
    }

    /**
     * Counts every status containing "done", so "done_error" and "done_ok" both count.
     */
    public int getJobsCompleteCount() {
        int completeCount = 0;
        Iterator jobStatusIterator = this.jobStatusMap.entrySet().iterator();

        while (jobStatusIterator.hasNext()) {
            Entry jobStatus = (Entry) jobStatusIterator.next();
            if (((JobInfo) jobStatus.getValue()).status.contains("done")) {
                ++completeCount;
            }
        }

        return completeCount;
    }

    /**
     * Each reply is trimmed and parsed as an integer: 0 maps to the first label and any other
     * value to the second, e.g. coercivity "1" gives "High". Reading stops at the first failed
     * call. A non-numeric reply becomes SettingsException. Without an encoder the map is empty.
     */
    public Map<String, String> getMagEncoderConfig(Response response, CardError err, boolean isPrinterCustAdmin) throws SettingsException {
        Map<String, String> mePropertiesMap = new LinkedHashMap();
        try {
            if (helpers.hasMagEncoder(err)) {
                String encType = super.getMagEncodingFormat(response, err);
                if (err.getID() == 0) {
                    mePropertiesMap.put("mag.encoding_type", Integer.parseInt(encType.trim()) == 0 ? "jis" : "iso");
                    String coercivity = super.getMagCoercivity(response, err);
                    if (err.getID() == 0) {
                        mePropertiesMap.put("mag.coercivity", Integer.parseInt(coercivity.trim()) == 0 ? "Low" : "High");
                        String magStripe = super.getMagHeadPlacement(response, err);
                        if (err.getID() == 0) {
                            mePropertiesMap.put("mag.stripe", Integer.parseInt(magStripe.trim()) == 0 ? "back" : "front");
                        }
                    }
                }
            }
        } catch (NumberFormatException exception) {
            throw new SettingsException(exception.getLocalizedMessage(), exception);
        }
        return mePropertiesMap;
    }

    /**
     * Keeps only the first space-separated token, e.g. "12 34" becomes "12". An empty reply splits
     * to one empty token, giving "".
     */
    @Override
    public String getMonoBias(Response response, CardError err) {
        String monoBias = super.getMonoBias(response, err);
        if (err.getID() == 0) {
            String[] aryMonoBias = monoBias.split(" ");
            monoBias = aryMonoBias.length >= 1 ? aryMonoBias[0].trim() : "";
        }
        return monoBias;
    }

    /**
     * Parsed network entries are added only after a successful read; the error check runs in
     * either case.
     */
    public Map<String, String> getNetworkParams(Response response, CardError err) {
        Map<String, String> networkParams = new LinkedHashMap<>();
        String netParams = super.getNetParams(response, err);
        if (err.getID() == 0) {
            networkParams.putAll(helpers.parseUsbNetResponse(netParams, err));
        }
        Helpers.checkForError(err, response);
        return networkParams;
    }

    /**
     * Runs the full two-query device-info sequence just to return "lcd.text". That gives null when
     * the key is absent and "" when the first query fails.
     */
    public String getOCPDisplay(Response response, CardError err) {
        Map<String, String> extendedDeviceInfoMap = new HashMap();
        String lcdTextInfo = "";
        extendedDeviceInfoMap = getExtendedDeviceInfo(response, err);
        if (err.getID() == 0) {
            lcdTextInfo = extendedDeviceInfoMap.get("lcd.text");
        }
        Helpers.checkForError(err, response);
        return lcdTextInfo;
    }

    /**
     * Returns 0 before setProcessJob has been called.
     */
    public int getPendingJobCount() {
        return this.processJob != null ? this.processJob.getPendingJobCount() : 0;
    }

    /**
     * Converts the numeric reply to the enum's string form, e.g. "1 " is trimmed and parsed as 1.
     * Returns "" when the read fails.
     */
    @Override
    public String getPrintOptimizationMode(Response response, CardError err) {
        String monoBias;
        monoBias = super.getPrintOptimizationMode(response, err);
        if (err.getID() == 0) {
            monoBias = PrintOptimizationMode.fromInteger(Integer.parseInt(monoBias.trim())).toString();
        } else {
            monoBias = "";
        }
        return monoBias;
    }

    /**
     * One-shot: the entry is removed after being copied, so a second call with the same ID records
     * 13003.
     */
    public void getReadMagData(int actionID, MagTrackData readData, CardError err) {
        if (!this.readMagDataMap.containsKey(actionID)) {
            err.ERRSET_ID(13003);
        } else {
            readData.track1Data =  this.readMagDataMap.get(actionID).track1Data;
            readData.track2Data =  this.readMagDataMap.get(actionID).track2Data;
            readData.track3Data =  this.readMagDataMap.get(actionID).track3Data;
            this.readMagDataMap.remove(actionID);
        }
    }

    public int getReadMagTimeout() {
        return readMagTimeout;
    }

    public int getReadTimeout() {
        return devIO.getReadTimeout();
    }

    public int getReservationToken() {
        return this.reservationToken;
    }

    /**
     * Maps a ribbon type code to a panel description. 0 gives "" and 1 gives "MONO". 16 and 17
     * give "KDO" and "KRO", 57 and 58 give "MONO", and 62 and 63 give "MONO". Any code not listed
     * gives "Unknown".
     */
    public String getRibbonDesc(int ribbonType) {
        String ribDesc;
        if (ribbonType != 0 && ribbonType != 1) {
            if (ribbonType != 2) {
                if (ribbonType != 5) {
                    if (ribbonType != 30) {
                        if (ribbonType != 16 && ribbonType != 17) {
                            if (ribbonType != 57 && ribbonType != 58) {
                                if (ribbonType == 70) {
                                    ribDesc = "YMCKO";
                                } else if (ribbonType == 71) {
                                    ribDesc = "HALF";
                                } else {
                                    switch (ribbonType) {
                                        case 32:
                                            ribDesc = "HALF_YMCKOKO";
                                            break;
                                        case 33:
                                            ribDesc = "THIRD_YMCKOK";
                                            break;
                                        case 34:
                                            ribDesc = "WRKR";
                                            break;
                                        default:
                                            switch (ribbonType) {
                                                case 50:
                                                    ribDesc = "YMCKO";
                                                    break;
                                                case 51:
                                                    ribDesc = "YMCKOK";
                                                    break;
                                                case 52:
                                                    ribDesc = "HALF";
                                                    break;
                                                case 53:
                                                    ribDesc = "KRO";
                                                    break;
                                                case 54:
                                                    ribDesc = "KDO";
                                                    break;
                                                default:
                                                    switch (ribbonType) {
                                                        case 62:
                                                        case 63:
                                                            ribDesc = "MONO";
                                                            break;
                                                        case 64:
                                                            ribDesc = "HALF";
                                                            break;
                                                        case 65:
                                                            ribDesc = "YMCKO";
                                                            break;
                                                        case 66:
                                                            ribDesc = "YMCKOK";
                                                            break;
                                                        case 67:
                                                            ribDesc = "KRO";
                                                            break;
                                                        case 68:
                                                            ribDesc = "KDO";
                                                            break;
                                                        default:
                                                            ribDesc = "Unknown";
                                                    }
                                            }
                                    }
                                }
                            } else {
                                ribDesc = "MONO";
                            }
                        } else if (ribbonType == 16) {
                            ribDesc = "KDO";
                        } else {
                            ribDesc = "KRO";
                        }
                    } else {
                        ribDesc = "HALF";
                    }
                } else {
                    ribDesc = "YMCKOK";
                }
            } else {
                ribDesc = "YMCKO";
            }
        } else if (ribbonType == 1) {
            ribDesc = "MONO";
        } else {
            ribDesc = "";
        }

        return ribDesc;
    }

    /**
     * Looks up a starting ribbon size by type code. Several types depend on whether modelName
     * contains "11": for example, type 2 gives 100 with such a model and 200 otherwise, and type
     * 30 gives 400 or 500. Types not listed give 0. modelName must be non-null for the types that
     * test it.
     */
    public short getRibbonInitialSize(int ribbonType, String modelName) {
        short ribbonInitialSize;
        if (ribbonType != 2 && ribbonType != 5 && ribbonType != 30) {
            if (ribbonType == 16 || ribbonType == 17) {
                ribbonInitialSize = 500;
            } else if (ribbonType == 32) {
                ribbonInitialSize = 250;
            } else if (ribbonType == 33) {
                ribbonInitialSize = 310;
            } else if (ribbonType == 70) {
                ribbonInitialSize = (short) (modelName.contains("11") ? 100 : 200);
            } else if (ribbonType == 71) {
                ribbonInitialSize = (short) (modelName.contains("11") ? 400 : 500);
            } else {
                switch (ribbonType) {
                    case 50:
                        ribbonInitialSize = (short) (modelName.contains("11") ? 100 : 200);
                        break;
                    case 51:
                        ribbonInitialSize = 165;
                        break;
                    case 52:
                        ribbonInitialSize = (short) (modelName.contains("11") ? 400 : 500);
                        break;
                    case 53:
                        ribbonInitialSize = 500;
                        break;
                    case 54:
                        ribbonInitialSize = 500;
                        break;
                    default:
                        switch (ribbonType) {
                            case 64:
                                ribbonInitialSize = (short) (modelName.contains("11") ? 400 : 500);
                                break;
                            case 65:
                                ribbonInitialSize = 280;
                                break;
                            case 66:
                                ribbonInitialSize = 230;
                                break;
                            case 67:
                                ribbonInitialSize = 700;
                                break;
                            case 68:
                                ribbonInitialSize = 700;
                                break;
                            default:
                                ribbonInitialSize = 0;
                        }
                }
            }
        } else if (ribbonType == 5) {
            ribbonInitialSize = 165;
        } else if (ribbonType == 30) {
            ribbonInitialSize = (short) (modelName.contains("11") ? 400 : 500);
        } else {
            // Reached only for type 2, because types 5 and 30 were handled above.
            boolean modelFound = modelName.contains("11");
            ribbonInitialSize = (short) (modelFound ? 100 : 200);
        }

        return ribbonInitialSize;
    }

    /**
     * Removes code-6 chars from the serial reply before storing it under one fixed key. The error
     * check runs before the put, so the entry is added even after a failed read.
     */
    public Map<String, String> getSmartcardSerialNumber(Response response, CardError err) {
        Map<String, String> scSerialNumberMap = new LinkedHashMap<>();
        String smartcardSerial = super.getSmartCardSerialNumber(response, err);
        Helpers.checkForError(err, response);
        scSerialNumberMap.put("internal_encoder.SerialNumber", stripAckCommandFromResponse(smartcardSerial));
        return scSerialNumberMap;
    }

    public int getTotalJobCount() {
        return this.jobStatusMap.size();
    }

    /**
     * Does nothing when the map already exists, so existing graphics and the object count are
     * kept.
     */
    public void initGraphicsData() {
        if (this.grData == null) {
            this.grData = new HashMap<>();
            this.setGraphicsObjectCount(0);
        }
    }

    /**
     * Stores a clone with its own copies of the image array and settings map, so later changes to
     * the caller's object do not reach the stored copy. Needs a numeric "job_id" setting, or
     * parsing throws; the same job_id replaces the earlier entry.
     */
    public void initJobDataMap(ZxpJobVariables jobData) {
        ZxpJobVariables copy = jobData.clone();
        copy.jobImageData = jobData.jobImageData.clone();
        copy.jobSettings = this.copyJobSettingsMap(jobData.jobSettings);
        this.jobVarMap.put(Integer.parseInt(copy.jobSettings.get("job_id")), copy);
    }

    /**
     * Registers an action ID with status "receive_ok". Reusing an ID replaces its record, but the
     * entry keeps its original position in iteration order.
     */
    public void initJobStatusMap(int actionID) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.actionID = actionID;
        jobInfo.status = "receive_ok";
        this.jobStatusMap.put(actionID, jobInfo);
    }

    /**
     * Calls open on the connection every time and returns true once open returns.
     */
    public boolean isOpen() {
        devIO.getConnection().open();
        return true;
    }

    public boolean isPort80Active() {
        return ZXPBase.isPort80Active;
    }

    /**
     * Fills in the card count, so moving 3 cards forward sends "MMM 3 1 0" and moving backward
     * sends "MMM 3 0 0".
     */
    public void moveCard(boolean forward, int numberofCards, Response response, CardError err) {
        String commandString = forward ? "MMM x 1 0" : "MMM x 0 0";
        commandString = commandString.replace("x", Integer.toString(numberofCards));
        super.moveCard(commandString, response, err);
    }

    /**
     * Reads up to 1024 bytes. A device-info reply of at least 184 bytes, or a status reply of at
     * least 122 bytes, goes to its parser. A shorter reply whose first byte is 21 and whose length
     * exceeds 1 is handled as an error reply. Any other short reply records 65006. An empty reply
     * or a failed read returns an empty map without setting an error here.
     */
    public Map<String, String> parseExtCommandResponseData(String modelStr, boolean getExtDeviceInfo, Response response, CardError err) throws ConnectionException {
        Map<String, String> extStatusInfoMap = new LinkedHashMap<>();
        byte[] responseData = new byte[1024];
        int responseDataLen = super.readData(responseData, err);
        if (err.getID() == 0 && responseDataLen > 0) {
            if (getExtDeviceInfo && responseDataLen >= 184) {
                extStatusInfoMap.putAll(helpers.parseExtDevInfo(responseData, responseDataLen, response, err));
            } else if (!getExtDeviceInfo && responseDataLen >= 122) {
                extStatusInfoMap.putAll(helpers.parseExtStatusInfo(modelStr, responseData, responseDataLen, response, err));
            } else if (responseDataLen <= 1 || responseData[0] != 21) {
                err.ERRSET_ID(65006);
                response.errorCode = 65006;
                response.dataLength = 0;
            } else {
                this.getErrorFromResponseData(responseData, responseDataLen, response);
            }
        }

        return extStatusInfoMap;
    }

    @Override
    public void setAlarmHandler(AlarmHandler alarmHandler) {
        super.setAlarmHandler(alarmHandler);
    }

    public void setGraphicsClearedFlag(int cleared) {
        this.graphicsCleared = cleared;
    }

    public void setGraphicsObjectCount(int count) {
        this.objectCount = count;
    }

    /**
     * Sends both offsets joined by one space, e.g. "5" and "-3" give "5 -3".
     */
    public void setHalfPanelOffset(String top, String bottom, Response response, CardError err) {
        if (isOpen()) {
            super.setHalfPanelOffsets(top + " " + bottom, response, err);
        } else {
            err.ERRSET_ID(65001);
        }

    }

    public void setHelpers(Helpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public void setHttpPort(short port) {
        super.setHttpPort(port);
    }

    /**
     * Positive IDs must be known, or 13003 is recorded. IDs of 0 or less skip that check and go
     * straight to ProcessJob. Nothing is forwarded if err was already set on entry.
     */
    public void setJobCancelFlag(int actionID, CardError err) {
        if (actionID > 0 && !this.jobStatusMap.containsKey(actionID)) {
            err.ERRSET_ID(13003);
        }

        if (err.getID() == 0) {
            this.processJob.setJobCancelFlag(actionID);
        }
    }

    public void setJobReprintFlag(int actionID, CardError err) {
        this.processJob.reprintLastJob(actionID, err);
    }

    public void setJobResumeFlag() {
        this.processJob.setJobResumeFlag();
    }

    /**
     * Overwrites every tracked field of a known job at once; an unknown ID records 13003 and
     * changes nothing.
     */
    public void setJobStatus(int actionID, String jobStatus, int error, int copiesCompleted, int copiesRequested, String magStatus, String contactStatus, String contactlessStatus, CardError err) {
        if (this.jobStatusMap.containsKey(actionID)) {
            this.jobStatusMap.get(actionID).status = jobStatus;
            this.jobStatusMap.get(actionID).error = error;
            this.jobStatusMap.get(actionID).copiesCompleted = copiesCompleted;
            this.jobStatusMap.get(actionID).copiesRequested = copiesRequested;
            this.jobStatusMap.get(actionID).magStatus = magStatus;
            this.jobStatusMap.get(actionID).contactStatus = contactStatus;
            this.jobStatusMap.get(actionID).contactlessStatus = contactlessStatus;
        } else {
            err.ERRSET_ID(13003);
        }
    }

    @Override
    public void setMagStartSentinelOffset(TrackNumber track, String offset, Response response, CardError err) {
        if (isOpen()) {
            super.setMagStartSentinelOffset(track, offset, response, err);
        } else {
            err.ERRSET_ID(65001);
        }

    }

    @Override
    public void setMagTrackDensity(TrackNumber track, String density, Response response, CardError err) {
        if (isOpen()) {
            super.setMagTrackDensity(track, density, response, err);
        } else {
            err.ERRSET_ID(65001);
        }
    }

    @Override
    public void setPrintOptimizationMode(String mode, Response response, CardError err) {
        // The mode name is converted to its numeric value before sending.
        super.setPrintOptimizationMode(Integer.toString(PrintOptimizationMode.fromString(mode).getValue()), response, err);

        if (err.getID() == 0) {
            // After the mode changes, the printer's current mono bias is read back and written
            // into the "imaging_parameters.monochrome_bias" setting. A SettingsException from that
            // write becomes 65535.
            String monoBias = getMonoBias(response, err);

            if (err.getID() == 0) {
                try {
                    ZxpSettings zxpSettings = (ZxpSettings)helpers.getSettings();
                    zxpSettings.setSettingValue("imaging_parameters.monochrome_bias", monoBias, err);
                } catch (SettingsException e) {
                    err.ERRSET_DESC(65535, e.getLocalizedMessage());
                }
            }
        }
    }

    public void setProcessJob(ProcessJob jobRef) {
        this.processJob = jobRef;
    }

    /**
     * Creates a fresh object on each call so stored entries never share one instance. The same
     * action ID replaces earlier data.
     */
    public void setReadMagData(int actionID, String track1Data, String track2Data, String track3Data) {
        readMagData = new ReadMagData();
        readMagData.track1Data = track1Data;
        readMagData.track2Data = track2Data;
        readMagData.track3Data = track3Data;
        this.readMagDataMap.put(actionID, readMagData);
    }

    public void setReadMagTimeout(int timeout) {
        readMagTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        devIO.setReadTimeout(timeout);
    }

    /**
     * Null or empty data records 65007 and sends nothing. For "ENET" the channel is first opened
     * on port 9100, then the firmware is streamed through sendFirmwareData.
     */
    public void updateFirmware(byte[] firmwareData, Response response, CardError err, ProgressMonitor progressMonitor) {
        if (this.isOpen()) {
            if (firmwareData != null && firmwareData.length > 0) {
                if (devIO.getComType().contentEquals("ENET")) {
                    super.open((short) 9100,false,err, false);
                }
                sendFirmwareData(firmwareData, err, progressMonitor);
                return;
            } else {
                err.ERRSET_ID(65007);
            }
        } else {
            err.ERRSET_ID(65001);
        }

    }

    @Override
    public void usePort80(boolean usePort80) {
        super.usePort80(usePort80);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(x)", because
        // this line never completes normally.
        throw (T) thrown;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing printer object.
     */
    public class GraphicsData {
        public GraphicType graphicType;
        public CardSide side;
        public int imageSize;
        public int imageHeight;
        public int imageWidth;
        public PrintType printType;
        public byte[] imageData;
    }

    /**
     * Per-job record written by initJobStatusMap and setJobStatus. The status strings are matched
     * with contains, for example "done" and "done_error".
     */
    public class JobInfo {
        int actionID;
        String status;
        int error;
        int copiesCompleted;
        int copiesRequested;
        String magStatus;
        String contactStatus;
        String contactlessStatus;
    }

    /**
     * Track strings for one magnetic read, stored per action ID until getReadMagData takes them.
     */
    public class ReadMagData {
        String track1Data;
        String track2Data;
        String track3Data;
    }
}
