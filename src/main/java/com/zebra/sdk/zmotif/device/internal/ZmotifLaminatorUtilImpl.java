/*
 * Runs laminator operations on a ZMotif card device: calibrating the laminate, restoring and
 * saving default settings, and reading card counts, firmware and serial details, odometer values,
 * sensor states and values, and status. Every public operation follows the same sequence: create
 * the named mutexes, open the connection, confirm through the capabilities map that a laminator is
 * reported present, run device commands through the ZMTPrn device or the CommandHelperUtil
 * helpers, and check the shared CardError after each step. Command XML is built by XmlBuilder and
 * sent as ISO-8859-1 bytes, and XML replies are flattened into string maps by XmlParser. Each
 * finally block closes the connection and releases the mutexes, so this cleanup runs whether the
 * command succeeds or throws.
 */
package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ZmotifLaminatorUtilImpl implements LaminatorUtilZmotif {
    /**
     * Set once by init from the constructor; operations use devPrinter for raw status and
     * device-control calls and helpers for higher-level queries.
     */
    private ZMTPrn devPrinter = null;
    private CommandHelperUtil helpers = null;

    /**
     * Both mutex fields are null outside an operation: lockMutexes assigns them and
     * releaseMutexLocks unlocks and clears them in the finally block of each public method.
     */
    private MutexLock atomicMutex = null;
	private MutexLock symbolicMutex = null;
	private final Connection connection;
	
	/**
	 * Every checkForError call in this class passes this same true value.
	 */
	private static final boolean IGNORE_ALARMS = true; // passed to checkForError
 
	/**
	 * Creates the laminator utility.
	 * @param connection
	 *    The connection used for the laminator commands; its names are also used to build the mutex names.
	 * @param devPrinter
	 * @param helpers
	 */
    public ZmotifLaminatorUtilImpl(final Connection connection, final ZMTPrn devPrinter, final CommandHelperUtil helpers) {
        super();

        this.connection = connection;

        // init only stores the device and helpers; no connection is opened until an operation
        // runs.
        init(devPrinter, helpers);
    }

    private void ATOMIC_OPERATION() {
        // The atomic-operation name uses the simple connection name, while the symbolic name below
        // uses the connection's toString, so the two locks are keyed by different forms of the
        // same connection.
        atomicMutex = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    private void SYMBOLIC_LOCK() {
        symbolicMutex = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    private boolean hasLaminator(CardError errorState) {
        // The laminator counts as present only when the "laminator" entry equals "present"
        // ignoring case, so a missing key or any other value returns false.
        Map<String, String> accessories = helpers.getCapabilitiesInfo(errorState);

        ZMCBase.Response response = new ZMCBase.Response();
        // errorState is checked right after the capabilities query, using a newly created Response
        // rather than one filled by that query.
        CommandHelperUtil.checkForError(errorState, response, IGNORE_ALARMS);

        if (accessories.containsKey("laminator")) {
            return accessories.get("laminator").equalsIgnoreCase("present");
        }

        return false;
    }
    
    /**
     * Stores the device and helper references.
     * @param  devPrinter The zmotif device.
     * @param  helpers The CommandHelperUtil instance.
     */
    private void init(final ZMTPrn devPrinter, final CommandHelperUtil helpers) {
        this.devPrinter = devPrinter;
        this.helpers = helpers;
    }

    private void releaseMutexLocks() {
        // The symbolic lock is released before the atomic one, and each field is nulled after
        // unlocking so a repeated release skips it.
        if(symbolicMutex != null) {
            symbolicMutex.unlock();
            symbolicMutex = null;
        }
        if(atomicMutex != null) {
            atomicMutex.unlock();
            atomicMutex = null;
        }
    }

    @Override
    public void calibrateLaminate() throws ZebraCardException, SettingsException {
        CardError errorState = new CardError("calibrateLaminate");

        try {
            // The mutexes are created inside try, so the finally block releases them even if
            // opening the connection fails.
            lockMutexes();
            connection.open();

            // Without a reported laminator, error 17001 is thrown with its message taken from the
            // ZMTError map; every operation below starts with the same check.
            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            // Check whether the device is in session mode.
            helpers.isDeviceInSession(errorState);

            ZMCBase.Response zmotifResponse = new ZMCBase.Response();

            // First we need to read the Media status to find out if laminate material is installed
            Map<String, String> mediaStatus = helpers.getMediaInfo(errorState);
            String topLaminateType = mediaStatus.get("top_laminate.type");
            String bottomLaminateType = mediaStatus.get("bottom_laminate.type");
            // Error 65008 is thrown only when both sides' type entries are missing or empty; one
            // installed side is enough to continue.
            if ((topLaminateType == null || topLaminateType.isEmpty()) && (bottomLaminateType == null || bottomLaminateType.isEmpty())) {
                throw new ZebraCardException(65008, "No laminate installed");
            }

            // Read the laminate information
            Map<String, String> laminateInfo = helpers.getLaminateInfo(errorState);
            // These types come from the laminate info query, not the media status above, and must
            // be numeric strings; a missing or non-numeric entry makes parseInt throw
            // NumberFormatException.
            int topType = Integer.parseInt(laminateInfo.get("top_laminate.type"));
            int bottomType = Integer.parseInt(laminateInfo.get("bottom_laminate.type"));


            DeviceCmd calicbrationCmd;
            String side;

            // A type of 0 is treated as no laminate on that side. Example: topType 2 and
            // bottomType 0 fail the first two tests and choose side "top" with LamCalTop; both
            // nonzero choose "both" with LamCalTopBottom; both zero throw 65025.
            if ((0 != bottomType) && (0 != topType)) {
                side = "both";
                calicbrationCmd = DeviceCmd.LamCalTopBottom;
            } else if    (0 != bottomType) {
                side = "bottom";
                calicbrationCmd = DeviceCmd.LamCalBottom;
            } else if    (0 != topType) {
                side = "top";
                calicbrationCmd = DeviceCmd.LamCalTop;
            } else {
                throw new ZebraCardException(65025, "No laminate installed");
            }

            // The side string and a value of 0 go into the device-control XML; the ISO-8859-1
            // getBytes call is what can raise the UnsupportedEncodingException mapped to
            // SettingsException below.
            String commandXml = XmlBuilder.buildDeviceCntrlCmd(calicbrationCmd, side,0);
            devPrinter.deviceControl(commandXml.getBytes("ISO-8859-1"), zmotifResponse, errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

            // Now we need to wait until the operation is finished.
            helpers.waitForDiagnosticOperationToComplete(zmotifResponse, errorState);
            // The wait reuses the same response object, and errors are checked again once it
            // returns.
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

        } catch (UnsupportedEncodingException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException, SettingsException {
        CardError errorState = new CardError("getLaminatorCardCount");
        LaminatorCardCountInfo info = new LaminatorCardCountInfo();

        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            // The reply is copied into a 4096-byte buffer; only the first dataLength bytes
            // reported in the response are decoded as XML.
            int bufferSize = 4096;
            byte[] countInfo = new byte[bufferSize];
            ZMCBase.Response zmotifResponse = new ZMCBase.Response();

            devPrinter.getStatus(
                0,
                ZMCGetStatus.zZMCCardImpCount.getValue(),
                countInfo,
                bufferSize,
                zmotifResponse,
                errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

            // This String constructor uses the platform default charset, and a dataLength above
            // the buffer size makes it throw IndexOutOfBoundsException.
            String validXml = new String(countInfo, 0, zmotifResponse.dataLength );
            Map<String, String> cardCountMapping = XmlParser.buildMapFromXmlDocument(validXml);

            // Both counters must be present and numeric in the parsed map, otherwise parseInt
            // throws NumberFormatException.
            info.cardsLaminated = Integer.parseInt(cardCountMapping.get("laminator_cards_laminated"));
            info.cardsProcessed = Integer.parseInt(cardCountMapping.get("laminator_cards_processed"));

        } finally {
            connection.close();
            releaseMutexLocks();
        }

        // info is returned only if the try block completes; any exception propagates after the
        // cleanup in finally.
        return info;
    }

    @Override
    public LaminatorInfo getLaminatorInformation() throws ZebraCardException {
        CardError errorState = new CardError("getLaminatorInformation");
        LaminatorInfo laminInfo = new LaminatorInfo();

        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            ZMCBase.Response zmotifResponse = new ZMCBase.Response();
            Map<String, String> deviceInfo = helpers.getDeviceInfo(errorState);
            // The check uses a newly created Response, not one filled by getDeviceInfo, so it
            // relies on errorState as left by that query.
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

            laminInfo.firmwareVersion = deviceInfo.get("laminator_fw_version");
            laminInfo.mediaVersion = deviceInfo.get("lam_mab_fw_version");
            // The raw laminator_serial value is passed through decodeSerialNumber before being
            // stored; the two version strings are copied as read.
            laminInfo.serialNumber = CommandHelperUtil.decodeSerialNumber(deviceInfo.get("laminator_serial"));
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return laminInfo;
    }

    @Override
    public Map<String, String> getLaminatorOdometerValues() throws ZebraCardException, SettingsException {
        CardError errorState = new CardError("getLaminatorOdometerValues");

        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            int bufferSize = 4096;
            byte[] xmlBuffer = new byte[bufferSize];
            ZMCBase.Response zmotifResponse = new ZMCBase.Response();

            devPrinter.getStatus(
                    0,
                    ZMCGetStatus.zZMCLaminatorUpTime.getValue(),
                    xmlBuffer,
                    bufferSize,
                    zmotifResponse,
                    errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

            // Buffer handling matches the card count query, but here an IndexOutOfBoundsException
            // from an oversized dataLength is rethrown as SettingsException.
            String validXml = new String(xmlBuffer, 0, zmotifResponse.dataLength);
            // Returning from inside try still runs the finally block, so the connection is closed
            // and the mutexes released before the caller gets the map.
            return XmlParser.buildMapFromXmlDocument(validXml);

        } catch (IndexOutOfBoundsException ex) {
            throw new SettingsException (ex.getLocalizedMessage(), ex);

        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public Map<String, String> getLaminatorSensorStates() throws ZebraCardException, SettingsException {
        CardError errorState = new CardError("getLaminatorSensorStates");
        // Starts as an empty map but is replaced by the helper's result; when an exception is
        // thrown nothing is returned.
        Map<String,String> ret = new HashMap<>();

        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            ZMCBase.Response response = new ZMCBase.Response();
            ret = helpers.getLaminatorSensorStates(response, errorState);
            CommandHelperUtil.checkForError(errorState, response, IGNORE_ALARMS);

        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return ret;
    }

    @Override
    public Map<String, String> getLaminatorSensorValues() throws ZebraCardException, SettingsException {
        CardError errorState = new CardError("getLaminatorSensorValues");
        Map<String,String> ret = new HashMap<>();

        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            ZMCBase.Response response = new ZMCBase.Response();
            ret = helpers.getLaminatorSensorValues(response, errorState);
            CommandHelperUtil.checkForError(errorState, response, IGNORE_ALARMS);

        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return ret;
    }

    @Override
    public String getLaminatorStatus() throws ZebraCardException {
        CardError errorState = new CardError("getLaminatorStatus");
        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            ZMCBase.Response zmotifResponse = new ZMCBase.Response();
            helpers.getGeneralStatus(zmotifResponse, errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

            // lamStatus is read from the helpers' generalStatus field, which getGeneralStatus
            // fills as shared state, so that call must come first.
            return helpers.generalStatus.lamStatus;
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * Called by each operation at the start of its try block; it assigns new MutexLock objects to
     * both fields, symbolic first, and releaseMutexLocks later unlocks and clears them.
     */
    public void lockMutexes() {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    @Override
    public void restoreLaminatorDefaultConfiguration() throws ZebraCardException, SettingsException{
        CardError errorState = new CardError("restoreLaminatorDefaultConfiguration");

        try {
            lockMutexes();
            connection.open();

            if (!hasLaminator(errorState)) {
                throw new ZebraCardException(17001, ZMTError.getErrorMap().get(17001));
            }

            // Check whether the device is in session mode.
            helpers.isDeviceInSession(errorState);

            ZMCBase.Response zmotifResponse = new ZMCBase.Response();

            // Order matters: restore defaults, wait for the diagnostic operation, save the
            // laminator parameters, then refresh the cached settings, with an error check after
            // each step.
            String commandXml = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamRestoreDefaults, "default", 0);
            devPrinter.deviceControl(commandXml.getBytes("ISO-8859-1"), zmotifResponse, errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);

            // Now we need to wait until the operation is finished.
            helpers.waitForDiagnosticOperationToComplete(zmotifResponse, errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);


            // Save the laminator parameters, then refresh the cached settings.
            commandXml = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.LamSaveParams, "save", 0);
            // The save command reuses zmotifResponse; afterwards the settings provider is cast to
            // ZMotifSettings, which throws ClassCastException for any other type, and refreshed.
            devPrinter.deviceControl(commandXml.getBytes("ISO-8859-1"), zmotifResponse, errorState);
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);
            ((ZMotifSettings)helpers.getSettingsProvider()).refreshSettings(errorState);
            // This final check reuses the response left by the save command, together with
            // errorState as updated by the refresh.
            CommandHelperUtil.checkForError(errorState, zmotifResponse, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }
}
