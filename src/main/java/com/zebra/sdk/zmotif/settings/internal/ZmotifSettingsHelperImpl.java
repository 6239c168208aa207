/*
 * Reads and writes settings of a ZMotif card printer on behalf of the SettingsHelperUtilZmotif
 * interface. Simple getters and setters hand a single key to the printer's getSettingValue,
 * setSetting or setSettings. The other methods hold two named mutex locks and open the connection.
 * They then query or write through the ZMotifSettings object or send raw device commands, and
 * close the connection and release the locks in a finally block. Some calibration and
 * operator-panel operations first call a check that rejects ZC series models. That check takes and
 * frees the same shared lock fields itself, so it must finish before lockMutexes is called.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.OCPSettings;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CapabilitiesType;
import com.zebra.sdk.common.card.enumerations.CleaningPath;
import com.zebra.sdk.common.card.enumerations.CustomCard;
import com.zebra.sdk.common.card.enumerations.ErrorControlLevel;
import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.common.card.enumerations.OCPLanguage;
import com.zebra.sdk.common.card.enumerations.PanelType;
import com.zebra.sdk.common.card.enumerations.Timeout;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtilZmotif;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZmotifSettingsHelperImpl implements SettingsHelperUtilZmotif {
    /**
     * Passed as the third argument to every CommandHelperUtil.checkForError call in this class, so
     * all error checks here use the same alarm handling.
     */
    private static final boolean IGNORE_ALARMS = true;

    private ZMTPrn devPrinter = null;
    private CommandHelperUtil helpers = null;
    private Connection connection = null;
    private SettingsProvider settings = null;
    /**
     * Both lock fields are null whenever no lock is held. They are set by the lock helpers and put
     * back to null by releaseMutexLocks, so a second release call does nothing.
     */
    private MutexLock atomic = null;
    private MutexLock symbolicLock = null;
    private ZebraCardPrinter printer;

    /**
     * The printer must be a ZmotifZebraPrinter; any other ZebraCardPrinter makes the cast below
     * throw ClassCastException. The device command object, command helpers and settings object are
     * all taken from it once here.
     */
    public ZmotifSettingsHelperImpl(ZebraCardPrinter printer) {
        this.printer = printer;
        this.connection = printer.getConnection();
        ZmotifZebraPrinter zmotifPrinter = (ZmotifZebraPrinter)printer;
        this.devPrinter = zmotifPrinter.getZmtPrinter();
        this.helpers = zmotifPrinter.getHelpers();
        this.settings = zmotifPrinter.getSettings();
    }
    
    /**
     * The lock name is built from the connection's simple name, so helpers on connections with the
     * same simple name build the same lock name.
     */
    private void ATOMIC_OPERATION() {
        atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Unlike the atomic lock, this name is built from the connection's toString() value.
     */
    private void SYMBOLIC_LOCK() {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     * Sets symbolicLock first, then atomic. releaseMutexLocks undoes both.
     */
    private void lockMutexes() {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Unlocks symbolicLock before atomic and nulls each field after unlocking it, so calling this
     * when nothing is held is harmless.
     */
    private void releaseMutexLocks() {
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
     * Takes both locks, opens the connection, and throws a SettingsException carrying
     * ZMTError.errorMap entry 65019 when the helpers report a ZC series printer. Because it
     * overwrites and then clears the shared lock fields, callers invoke it before their own
     * lockMutexes call, never inside a locked region.
     */
    private void throwOnZCSeriesPrinterModel(CardError cerr) throws SettingsException {
        try {
            SYMBOLIC_LOCK();
            ATOMIC_OPERATION();

            connection.open();
            if (this.helpers.isZCSeriesPrinter()) {
                throw new SettingsException(ZMTError.errorMap.get(65019));
            }
        } catch (ConnectionException e) {
            // Connection failures during the model check are rethrown as SettingsException,
            // keeping the original as the cause.
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            // Close and release failures are swallowed so they cannot replace the model-check
            // exception that is already propagating.
            try {
                connection.close();
            } catch (Exception ex) {}

            try {
                releaseMutexLocks();
            } catch (Exception ex) {}
        }
    }

    /**
     * Rejects ZC series printers, then converts the integer stored under cal_luts.active_lut to a
     * CalibrationTable; for example a stored "2" is parsed to 2 and passed to
     * CalibrationTable.fromInteger.
     */
    @Override
    public CalibrationTable getActiveLUTTable() throws ConnectionException, SettingsException {

        CalibrationTable activeTable = null;

        try {
            throwOnZCSeriesPrinterModel(new CardError("getActiveLUTTable"));
            activeTable = CalibrationTable.fromInteger(Integer.parseInt(printer.getSettingValue("cal_luts.active_lut")));
        } catch (NumberFormatException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        return activeTable;
    }


    @Override
    public String getCalibrationTableData(CalibrationTable table) throws ZebraCardException {
        String calibrationRawContents = null;

        CardError cerr = new CardError("getCalibrationTableData");
        try {
            // The model check runs first and frees its locks before this method takes its own in
            // lockMutexes.
            throwOnZCSeriesPrinterModel(cerr);

            lockMutexes();
            connection.open();
            ZMCBase.Response response = new ZMCBase.Response();
            // The raw table contents come back from the helper, and any device failure is recorded
            // in cerr and response; checkForError then turns a recorded failure into an exception.
            calibrationRawContents = this.helpers.getCalibrationLutData(
                    table, response, cerr);
            CommandHelperUtil.checkForError(cerr, response, IGNORE_ALARMS);
        } catch (SettingsException e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return calibrationRawContents;
    }

    @Override
    public Map<CalibrationTable, String> getCalibrationTableNames()
            throws ConnectionException, SettingsException {

        // LinkedHashMap keeps insertion order, so callers iterate LUT1Default, LUT1Installed,
        // LUT2Default, LUT2Installed in that order.
        Map<CalibrationTable, String> calibrationTableNames = new LinkedHashMap<CalibrationTable, String>();

        try {
            throwOnZCSeriesPrinterModel(new CardError("getCalibrationTableNames"));
            calibrationTableNames.put(CalibrationTable.LUT1Default, printer.getSettingValue("cal_luts.cal_lut[1].default_name"));
            calibrationTableNames.put(CalibrationTable.LUT1Installed, printer.getSettingValue("cal_luts.cal_lut[1].current_name"));
            calibrationTableNames.put(CalibrationTable.LUT2Default, printer.getSettingValue("cal_luts.cal_lut[2].default_name"));
            calibrationTableNames.put(CalibrationTable.LUT2Installed, printer.getSettingValue("cal_luts.cal_lut[2].current_name"));
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        return calibrationTableNames;
    }

    @Override
    public String getCapabilities(CapabilitiesType capabilitiesType) {
        String capabilities = null;
        CardError cerr = new CardError("getCapabilities");
        try {
            lockMutexes();
            connection.open();
            // The capabilities reply is read into a fixed 81920-byte buffer, and the same size is
            // passed to the device call as the read limit.
            byte[] readData = new byte[81920];
            ZMCBase.Response response = new ZMCBase.Response();
            this.devPrinter.getCapabilities(capabilitiesType.getValue(), readData, 81920, response, cerr);
            CommandHelperUtil.checkForError(cerr, response, IGNORE_ALARMS);
            // Only the first response.dataLength bytes are turned into text, using the platform
            // default charset.
            capabilities = new String(readData, 0, response.dataLength);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return capabilities;
    }

    @Override
    public ParameterInfo getCleanWarningThreshold() throws SettingsException {
        CardError cerr = new CardError("getCleanWarningThreshold");
        try {
            lockMutexes();
            connection.open();
            // The value is returned from inside the try block, and the finally block still closes
            // the connection and releases the locks before the caller gets it.
            Setting setting = ((ZMotifSettings)this.settings).getSettingById("cleaning_thresholds.pre_warning", cerr);
            return Utilities.settingToParameterInfo(setting);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public ParameterInfo getCleaningInterval(CleaningPath path)throws SettingsException {
        final CardError cerr = new CardError("getCleaningInterval");
        ParameterInfo toReturn = new ParameterInfo();
        try {
            lockMutexes();
            connection.open();
            // The cleaning path is mapped to its setting key, and the fetched setting is copied
            // into toReturn in place.
            String key = CleaningParametersUtil.getCleaningParamKeyName(path);
            Setting setting = ((ZMotifSettings)this.settings).getSettingById(key, cerr);
            Utilities.settingToParameterInfo(toReturn, setting);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return toReturn;
    }

    @Override
    public String getConfiguration() {
        final CardError cerr = new CardError("getConfiguration");
        try {
            lockMutexes();
            connection.open();
            ZMCBase.Response response = new ZMCBase.Response();
            byte[] responseChars = new byte[81920];
            this.devPrinter.getConfiguration(responseChars, 81920, response, cerr);
            CommandHelperUtil.checkForError(cerr, response, IGNORE_ALARMS);

            return new String(responseChars, 0, response.dataLength);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public ParameterInfo getContactlessSmartCardOffset(String encoderType) throws SettingsException {
        final CardError cerr = new CardError("getContactlessSmartCardOffset");


        try {
            lockMutexes();
            // The null or empty check runs after the locks are taken, and the finally block
            // releases them when it throws.
            if (StringUtils.isNullOrEmpty(encoderType)) {
                throw new SettingsException("Invalid encoderType.");
            }

            encoderType = encoderType.toLowerCase();
            connection.open();
            String key = "";

            // Key choice depends on model. On ZC series, "lf" or "lowfrequency" map to the lf key,
            // and "mifare", "hf", "highfrequency" or "other" map to the hf key. On other models
            // those four names map to the mifare key and "lf" matches nothing. For example, "HF"
            // on a non-ZC printer is lowercased to "hf" and reads card_smart_card_mifare_x_offset.
            if(this.helpers.isZCSeriesPrinter())
            {
                if (encoderType.equals("lf") || encoderType.equals("lowfrequency")) {
                    key = "mech_adjustments.card_smart_card_lf_x_offset";
                }
                else if (encoderType.equals("mifare") || encoderType.equals("hf") || encoderType.equals("highfrequency") || encoderType.equals("other")) {
                    key = "mech_adjustments.card_smart_card_hf_x_offset";
                }
            }
            else if (encoderType.equals("mifare") || encoderType.equals("hf") || encoderType.equals("highfrequency") || encoderType.equals("other")) {
                key = "mech_adjustments.card_smart_card_mifare_x_offset";
            }

            // The uhf names are checked on every model, and none of them overlaps the names above,
            // so at most one key is ever chosen.
            if (encoderType.equals("uhf") || encoderType.equals("ultrahighfrequency")) {
                key = "mech_adjustments.card_smart_card_uhf_x_offset";
            }

            // An empty key means no branch matched, for example "lf" on a non-ZC printer, so the
            // type is reported as unknown.
            if (key.isEmpty()) {
                throw new SettingsException("Invalid/Unknown encoderType.");
            }

            Setting setting = ((ZMotifSettings) settings).getSettingById(key, cerr);
            ParameterInfo parameterInfo = new ParameterInfo();
            Utilities.settingToParameterInfo(parameterInfo, setting);
            return parameterInfo;
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public CardTypeInfo getCustomCardConfiguration(CustomCard customCard) throws SettingsException {
        // Reads from the full settings map without taking the locks or opening the connection
        // here. Custom1 uses the cards.card[1]. prefix and Custom2 uses cards.card[2].
        Map<String, Setting> allSettings = ((ZMotifSettings)settings).getAllSettings();
        String settingPrefix = null;

        switch (customCard) {
            case Custom1:
                settingPrefix = "cards.card[1].";
                break;
            case Custom2:
                settingPrefix = "cards.card[2].";
                break;
        }

        return CustomCardUtil.populateCustomCardInfo(allSettings, settingPrefix);
    }

    @Override
    public ErrorControlLevel getErrorControlLevel() throws ConnectionException, SettingsException {
        ErrorControlLevel level;

        try {
            // Reads the error_control value through the printer without a model check, and maps it
            // to the enum by its string form.
            level = ErrorControlLevel.fromString(printer.getSettingValue("error_control"));
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        return level;
    }


    @Override
    public ParameterInfo getHeadResistance() throws SettingsException {
        final CardError cerr = new CardError("getHeadResistance");
        ParameterInfo toReturn = new ParameterInfo();

        try {
            lockMutexes();
            connection.open();
            Setting setting = ((ZMotifSettings)settings).getSettingById("imaging_parameters.printhead_resistance", cerr);
            Utilities.settingToParameterInfo(toReturn, setting);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }

    @Override
    public TransferType getImageTransferType() throws ConnectionException, SettingsException {
        TransferType type;

        try {
            type = TransferType.fromString(printer.getSettingValue("transfer_settings.transfer_type"));
        } catch (ZebraIllegalArgumentException e) {
            // Only the message is kept here; the original exception is not attached as the cause.
            throw new SettingsException(e.getLocalizedMessage());
        }
        return type;
    }

    @Override
    public ParameterInfo getLaminatorOffset(LaminatorOffsetType type) throws SettingsException {
        final CardError cerr = new CardError("getLaminatorOffset");
        ParameterInfo toReturn = new ParameterInfo();
        String key;

        try {
            lockMutexes();
            connection.open();
            // The laminator offset type is turned into its setting key inside the locked region. A
            // NumberFormatException raised while the setting is read or converted is rethrown as
            // SettingsException.
            key = LaminatorParametersUtil.getLaminatorOffsetKey(type);
            Setting setting = ((ZMotifSettings)settings).getSettingById(key, cerr);
            Utilities.settingToParameterInfo(toReturn, setting);
        } catch (NumberFormatException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }



    @Override
    public MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws ZebraCardException, SettingsException {
        final CardError cerr = new CardError("getMagneticEncoderOffsets");

        MagneticEncoderOffsetInfo toReturn = new MagneticEncoderOffsetInfo();
        // The sentinel map is created up front so it is never null, even when the call fails
        // before any track is added.
        toReturn.startSentinel = new HashMap<TrackNumber, ParameterInfo>();

        try {
            lockMutexes();
            connection.open();
            ZMCBase.Response response = new ZMCBase.Response();
            // When no magnetic encoder is present, the helper records the failure in cerr, and the
            // checkForError call on the fresh response turns it into an exception before any
            // offset is read.
            this.helpers.throwOnNoMagEncoder(cerr);
            CommandHelperUtil.checkForError(cerr, response, IGNORE_ALARMS);
            toReturn.xOffset = new ParameterInfo();
            Setting setting = ((ZMotifSettings)settings).getSettingById("mech_adjustments.card_mag_x_offset", cerr);
            Utilities.settingToParameterInfo(toReturn.xOffset, setting);
            ParameterInfo sentinel = new ParameterInfo();
            setting = ((ZMotifSettings)settings).getSettingById("mag_start_sentinel_corrections.track1", cerr);
            // settingToParameterInfo fills and returns the object it is given, and a new
            // ParameterInfo is created for each track so the three map entries are separate
            // objects.
            toReturn.startSentinel.put(TrackNumber.Track1, Utilities.settingToParameterInfo(sentinel, setting));
            sentinel = new ParameterInfo();
            setting = ((ZMotifSettings)settings).getSettingById("mag_start_sentinel_corrections.track2", cerr);
            toReturn.startSentinel.put(TrackNumber.Track2, Utilities.settingToParameterInfo(sentinel, setting));
            sentinel = new ParameterInfo();
            setting = ((ZMotifSettings)settings).getSettingById("mag_start_sentinel_corrections.track3", cerr);
            toReturn.startSentinel.put(TrackNumber.Track3, Utilities.settingToParameterInfo(sentinel, setting));

        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }

    @Override
    public NetworkInfo getNetworkParameters() throws SettingsException {

        NetworkInfo toReturn = new NetworkInfo();
        // All setting values are fetched through the printer and handed to the util, which fills
        // the NetworkInfo in place.
        NetworkParametersUtil.populateNetworkInfo(toReturn, printer.getAllSettingValues());
        return toReturn;
    }

    @Override
    public OCPSettings getOCPParameters() throws SettingsException {
        final CardError cerr = new CardError("getOCPParameters");
        OCPSettings toReturn = new OCPSettings();

        try {
            // ZC series printers are rejected before the locks are taken.
            throwOnZCSeriesPrinterModel(cerr);
            lockMutexes();
            connection.open();
            Setting setting = ((ZMotifSettings)settings).getSettingById("lcd_contrast", cerr);
            toReturn.contrast = Utilities.settingToParameterInfo(toReturn.contrast, setting);
            // The ocp_language.name value must exactly match the name of an OCPLanguage constant,
            // because Enum.valueOf does the lookup.
            toReturn.language = OCPLanguage.valueOf(((ZMotifSettings)settings).getSettingById("ocp_language.name", cerr).getValue());

        } catch (NumberFormatException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }

    @Override
    public ParameterInfo getPanelPowerLevel(PanelType type) throws SettingsException {
        final CardError cerr = new CardError("getPanelPowerLevel");
        ParameterInfo toReturn = new ParameterInfo();
        String key;

        try {
            lockMutexes();
            connection.open();
            // The panel type is mapped to its power-level key, and that one setting is read under
            // the locks.
            key = PanelParametersUtil.getPanelPowerLevelKey(type);
            Setting setting = ((ZMotifSettings)settings).getSettingById(key, cerr);
            Utilities.settingToParameterInfo(toReturn, setting);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }

    @Override
    public ParameterInfo getSmartCardOffset() throws SettingsException {
        final CardError cerr = new CardError("getSmartCardOffset");
        ParameterInfo toReturn = new ParameterInfo();

        try {
            lockMutexes();
            connection.open();
            // Reads the single smart card x offset setting under the locks and copies it into a
            // new ParameterInfo.
            Setting setting = ((ZMotifSettings)settings).getSettingById("mech_adjustments.card_smart_card_x_offset", cerr);
            Utilities.settingToParameterInfo(toReturn, setting);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }

    @Override
    public Timeout getStandbyTimeout() throws ConnectionException, SettingsException {
        Timeout timeout;

        try {
            // The standby_timeout value is mapped to a Timeout through its string form, with any
            // lookup failure rethrown as SettingsException.
            timeout = Timeout.fromString(printer.getSettingValue("standby_timeout"));
        } catch (ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        return timeout;
    }

    @Override
    public ParameterInfo getTransferTemperatureOffset(TransferTemperatureType type) throws SettingsException {
        final CardError cerr = new CardError("getTransferTemperatureOffset");
        ParameterInfo toReturn = new ParameterInfo();
        String key;

        try {
            lockMutexes();
            connection.open();
            // The transfer temperature type selects the key, in the same way as the panel and
            // laminator getters.
            key = TransferParametersUtil.getTransferTemperatureOffsetKey(type);
            Setting setting = ((ZMotifSettings)settings).getSettingById(key, cerr);
            Utilities.settingToParameterInfo(toReturn, setting);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return toReturn;
    }


    @Override
    public WirelessNetworkInfo getWirelessParameters() throws SettingsException {
        WirelessNetworkInfo toReturn = new WirelessNetworkInfo();
        // Fills the WirelessNetworkInfo from all setting values fetched through the printer, the
        // same way as the wired network getter.
        WirelessParametersUtil.populateWirelessNetworkInfo(toReturn, printer.getAllSettingValues());
        return toReturn;
    }

    @Override
    public void loadCalibrationTableData(String xmlCalibrationData) throws ZebraCardException {
        final CardError cerr = new CardError("loadCalibrationTableData");

        try {
            throwOnZCSeriesPrinterModel(cerr);

            lockMutexes();
            connection.open();

            // Validation happens after the model check and after the locks are taken, and the
            // finally block frees them on this path too.
            if (xmlCalibrationData == null || xmlCalibrationData.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [xmlCalibrationData] value.");
            }

            ZMCBase.Response response = new ZMCBase.Response();
            // The session state is written into cerr, and the following checkForError raises if it
            // is not acceptable, before any job is sent.
            this.helpers.isDeviceInSession(cerr);
            CommandHelperUtil.checkForError(cerr, response, IGNORE_ALARMS);

            // The job length adds 32 reserved bytes to the XML length; for example 1000 characters
            // of XML gives a jobDataLength of 1032.
            int reservedMemory = 32;
            int jobDataLength = xmlCalibrationData.length() + reservedMemory;

            // The XML is sent as ISO-8859-1, a single-byte encoding, so for Latin-1 text the
            // payload size equals xmlCalibrationData.length().
            this.devPrinter.sendJob(jobDataLength, ZMCJobType.zZMCCalibrationTable, xmlCalibrationData.getBytes("ISO-8859-1"), cerr);
            CommandHelperUtil.checkForError(cerr, response, IGNORE_ALARMS);

        } catch (SettingsException e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void setActiveLUTTable(CalibrationTable table) throws SettingsException {
        // The ZC series check runs first. The table's integer value is then stored as text, for
        // example table value 1 becomes "1".
        throwOnZCSeriesPrinterModel(new CardError("setActiveLUTTable"));
        printer.setSetting("cal_luts.active_lut", Integer.toString(table.getValue()));
    }

    @Override
    public void setCleanWarningThreshold(int thresholdValue) throws SettingsException {
        // Writes the threshold as a decimal string through the printer's generic setter, with no
        // locking in this class.
        printer.setSetting("cleaning_thresholds.pre_warning", Integer.toString(thresholdValue));
    }

    @Override
    public void setCleaningInterval(CleaningPath path, int intervalValue)throws SettingsException {
        // The same key mapping is used by getCleaningInterval, so a value written here can be read
        // back there.
        String key = CleaningParametersUtil.getCleaningParamKeyName(path);
        printer.setSetting(key, Integer.toString(intervalValue));
    }

    @Override
    public void setConfiguration(String xmlConfiguration) throws ZebraCardException, SettingsException {
        final CardError cerr = new CardError("setConfiguration");

        try {
            lockMutexes();
            connection.open();
            // The session check result is left in cerr, and the same cerr is passed on to
            // setSettings.
            this.helpers.isDeviceInSession(cerr);

            // Null or empty XML is rejected before parsing.
            if (xmlConfiguration == null || xmlConfiguration.isEmpty()) {
                throw new SettingsException("Invalid [xmlConfiguration] value.");
            }

            // The local name settings hides the field, so the field is reached as this.settings
            // when the parsed map is written.
            Map<String, Setting> settings = XmlParser.buildSettingsMap(xmlConfiguration);
            ((ZMotifSettings)this.settings).setSettings(settings, cerr);

        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void setContactlessSmartCardOffset(String encoderType, int offset) throws SettingsException {
        final CardError cerr = new CardError("setContactlessSmartCardOffset");

        try {
            lockMutexes();
            if (StringUtils.isNullOrEmpty(encoderType)) {
                throw new SettingsException("Invalid encoderType.");
            }

            encoderType = encoderType.toLowerCase();
            connection.open();
            // The values are gathered in a map so they can be written in one setSettingValues
            // call. The key selection matches getContactlessSmartCardOffset.
            HashMap<String, String> settings = new HashMap<String, String>();
            String key = "";

            if(this.helpers.isZCSeriesPrinter())
            {
                if (encoderType.equals("lf") || encoderType.equals("lowfrequency")) {
                    key = "mech_adjustments.card_smart_card_lf_x_offset";
                    settings.put(key, Integer.toString(offset));
                }
                else if (encoderType.equals("mifare") || encoderType.equals("hf") || encoderType.equals("highfrequency") || encoderType.equals("other")) {
                    key = "mech_adjustments.card_smart_card_hf_x_offset";
                    settings.put(key, Integer.toString(offset));
                }
            }
            else if (encoderType.equals("mifare") || encoderType.equals("hf") || encoderType.equals("highfrequency") || encoderType.equals("other")) {
                key = "mech_adjustments.card_smart_card_mifare_x_offset";
                settings.put(key, Integer.toString(offset));
            }

            // The uhf key is added for any model, and its names do not overlap the other branches,
            // so the map holds at most one entry.
            if (encoderType.equals("uhf") || encoderType.equals("ultrahighfrequency")) {
                settings.put("mech_adjustments.card_smart_card_uhf_x_offset", Integer.toString(offset));
            }

            // An empty map means the encoder type matched no branch for this model, and nothing is
            // written.
            if (settings.size() > 0) {
                ((ZMotifSettings) this.settings).setSettingValues(settings, cerr);
            }
            else
            {
                throw new SettingsException("Invalid/Unknown encoderType.");
            }


        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }



    @Override
    public void setCustomCardConfiguration(CardTypeInfo cardInfo) throws ZebraCardException, SettingsException {
        // A null argument is rejected before any key prefix is chosen.
        if (cardInfo == null) {
            throw new ZebraCardException("Invalid [cardInfo] value.");
        }

        String prefix = null;

        // A type byte of 0 selects cards.card[1]. and 1 selects cards.card[2]., the same prefixes
        // the getter uses for Custom1 and Custom2.
        if (cardInfo.type.byteValue() == 0) {
            prefix = "cards.card[1].";
        }
        else if (cardInfo.type.byteValue() == 1) {
            prefix = "cards.card[2].";
        }

        Map<String, String> settingMap = CustomCardUtil.buildCustomCardSettingsMap(prefix, cardInfo);

        // Settings are written only when the util returned a non-empty map.
        if (settingMap != null && settingMap.size() > 0) {
            printer.setSettings(settingMap);
        }
    }

    @Override
    public void setErrorControlLevel(ErrorControlLevel level) throws SettingsException {
        printer.setSetting("error_control", level.getValue());
    }

    @Override
    public void setHeadResistance(int resistance) throws SettingsException {
        printer.setSetting("imaging_parameters.printhead_resistance", Integer.toString(resistance));
    }

    @Override
    public void setLaminatorOffset(LaminatorOffsetType type, int offset)
            throws SettingsException {
        String key = LaminatorParametersUtil.getLaminatorOffsetKey(type);
        printer.setSetting(key, Integer.toString(offset));
    }

    @Override
    public void setMagneticEncoderOffsets(MagneticEncoderOffsetInfo offsets) throws ZebraCardException {
        final CardError cerr = new CardError("setMagneticEncoderOffsets");

        try {
            lockMutexes();
            connection.open();

            // The argument checks run inside the try, so the connection is closed and the locks
            // are released when they throw.
            if (offsets == null) {
                throw new ZebraCardException("Invalid [offsets] value.");
            }
            else if (offsets.startSentinel == null) {
                throw new ZebraCardException("Invalid [offsets.startSentinel] value.");
            }

            this.helpers.isDeviceInSession(cerr);
            this.helpers.throwOnNoMagEncoder(cerr);
            // A null response is passed because only cerr holds the results of the session and
            // encoder checks.
            CommandHelperUtil.checkForError(cerr, null, IGNORE_ALARMS);

            // The x offset and track sentinel values are flattened into one key-to-value map and
            // written in a single call.
            Map<String, String> settingMap = MagEncoderParametersUtil.buildMagOffsetsMap(offsets);
            ((ZMotifSettings)this.settings).setSettingValues(settingMap, cerr);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void setNetworkParameters(NetworkInfo options) throws ZebraCardException, SettingsException {
        if (options == null) {
            // 65008 is the same numeric code used for the other argument checks in this class.
            throw new ZebraCardException(65008, "Invalid [netInfo] value.");
        }

        Map<String, String> settingsMap = NetworkParametersUtil.buildNetworkParametersMap(options);
        printer.setSettings(settingsMap);
    }

    @Override
    public void setOCPParameters(OCPSettings ocpParams) throws ZebraCardException, SettingsException {
        // The model check runs before the null check, so a ZC series printer gets the model error
        // even when ocpParams is null.
        throwOnZCSeriesPrinterModel(new CardError("setOCPParameters"));

        if (ocpParams == null) {
            throw new ZebraCardException(65008, "Invalid [ocpParams] value.");
        }

        Map<String, String> settings = OcpParametersUtil.buildOcpParametersMap(ocpParams);
        printer.setSettings(settings);
    }

    @Override
    public void setPanelPowerLevel(PanelType type, byte powerLevel) throws SettingsException {
        String key = PanelParametersUtil.getPanelPowerLevelKey(type);
        // Byte.toString writes the signed value, so a powerLevel cast from 200 is sent as "-56".
        printer.setSetting(key, Byte.toString(powerLevel));
    }

    @Override
    public void setSmartCardOffset(int x_offset) throws SettingsException {
        printer.setSetting("mech_adjustments.card_smart_card_x_offset", Integer.toString(x_offset));
    }

    @Override
    public void setStandbyTimeout(Timeout timeout) throws SettingsException {
        // The timeout's string value is written directly under the standby_timeout key.
        printer.setSetting("standby_timeout", timeout.getValue());
    }

    @Override
    public void setTransferTemperatureOffset(TransferTemperatureType type, int offset) throws SettingsException {
        String key = TransferParametersUtil.getTransferTemperatureOffsetKey(type);
        printer.setSetting(key, Integer.toString(offset));
    }

    @Override
    public void setWirelessParameters(WirelessNetworkInfo options) throws ZebraCardException, SettingsException {
        if (options == null) {
            throw new ZebraCardException(65008, "Invalid [netInfo] value.");
        }

        // The options are validated before any settings map is built, so an invalid object causes
        // no write.
        ZmotifValidatorUtil.validateWirelessParameters(options);
        Map<String, String> settings = WirelessParametersUtil.buildWirelessParametersMap(options);
        printer.setSettings(settings);
    }

}
