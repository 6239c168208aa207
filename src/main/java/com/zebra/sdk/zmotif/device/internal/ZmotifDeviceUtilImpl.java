/*
 * Carries out the device operations by sending commands to the printer over one connection while
 * holding two named mutex locks. Each interface operation follows the same order: create the
 * locks, open the connection, sometimes check session or wireless state through the helper, run a
 * command through the driver or helper, usually check the response for errors, then close the
 * connection and release the locks in a finally block. The locks are kept in instance fields, so
 * releaseMutexLocks releases whatever the latest lock call stored. The available card types are
 * cached in the shared job variables and are read from the device only while that cache is empty.
 */
package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ResetType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZmotifDeviceUtilImpl implements DeviceUtilZmotif {

    /**
     * Passed as the alarm argument to every checkForError call in this class, so all operations
     * handle alarms the same way.
     */
    private static final boolean IGNORE_ALARMS = true;

    /**
     * A new lock is stored here by each lock call and reset to null on release, so null means this
     * instance holds no such lock.
     */
    private MutexLock atomic = null;
    private MutexLock symbolicLock = null;
    private final Connection connection;
    private ZMTPrn devPrinter;
    private CommandHelperUtil helpers;
    /**
     * Shared job state whose cardValues list acts as the card type cache for
     * getAvailableCardTypes.
     */
    private ZmotifJobVariables jobVariables;

    public ZmotifDeviceUtilImpl(Connection connection,
                                ZMTPrn cmdDriver,
                                CommandHelperUtil helpers,
                                ZmotifJobVariables jobVariables) {
        this.connection = connection;
        this.devPrinter = cmdDriver;
        this.helpers = helpers;
        this.jobVariables = jobVariables;
    }

    /**
     * The atomic lock's name depends only on the connection's simple name, so instances whose
     * connections share that name build the same lock name.
     */
    private void ATOMIC_OPERATION() {
        atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Unlike the atomic lock, this name is built from connection.toString().
     */
    private void SYMBOLIC_LOCK() {
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     * Releases the symbolic lock first and then the atomic lock, nulling each field, so a second
     * call, or a call when nothing is held, does nothing.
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
     * Takes its own locks and opens the connection just to query the model, then closes and
     * releases both, leaving the lock fields null again. Callers must therefore run it before
     * their own lockMutexes. Failures in close or release are swallowed, so the model-check
     * ZebraCardException (message mapped from code 65019) is the exception that reaches the
     * caller.
     */
    private void throwOnNonZCSeriesPrinterModel(CardError cardError) throws ZebraCardException {
    	try {
    		SYMBOLIC_LOCK();
    		ATOMIC_OPERATION();
    		connection.open();

			if (!helpers.isZCSeriesPrinter()) {
				throw new ZebraCardException(ZMTError.errorMap.get(Integer.valueOf(65019)));
			}
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
			
			try {
				releaseMutexLocks();
			} catch (Exception e) {
			}
		}
    }

    /**
     * Returns the alarm code the printer reports after the clear command, along with its text
     * description.
     */
    @Override
    public AlarmInfo clearError() throws ZebraCardException {
        CardError cardError = new CardError("clearError");
        AlarmInfo alarmInfo = new AlarmInfo();
        try {
            lockMutexes();
            connection.open();

            // The session check runs before any command is sent to the printer.
            helpers.isDeviceInSession(cardError);

            ZMCBase.Response template = new ZMCBase.Response();
            devPrinter.clearError(template, cardError);
            CommandHelperUtil.checkForError(cardError, template, IGNORE_ALARMS);
            // The alarm code is read from the response template that devPrinter.clearError fills,
            // then turned into a message by the helper.
            alarmInfo.value = template.alarmCode;
            alarmInfo.description = CommandHelperUtil.getStatusMessageString(alarmInfo.value);
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return alarmInfo;
    }

    @Override
    public void clearRejectBinCounter() throws ZebraCardException, SettingsException {
        CardError cardError = new CardError("clearRejectBinCounter");
        try {
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(cardError);

            ZMCBase.Response response = new ZMCBase.Response();
            // Builds the ClearRejectBin device-control XML with no parameter and a value of 0,
            // then sends it as ISO-8859-1 bytes.
            String command = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.ClearRejectBin, null, 0);
            devPrinter.deviceControl(command.getBytes("ISO-8859-1"), response, cardError);
            CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
        } catch (UnsupportedEncodingException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public List<String> getAvailableCardTypes() throws SettingsException {
        CardError cardError = new CardError("getAvailableCardTypes");
        List<String> cardTypes = new ArrayList<String>();
        try {
            lockMutexes();
            connection.open();

            ZMCBase.Response response = new ZMCBase.Response();
            // The device is queried only when the cache is empty. For example, if cardValues
            // already holds 3 names, no command is sent and those 3 are returned. A response error
            // is checked only when the query actually ran.
            if (jobVariables.cardValues.isEmpty()) {
                helpers.getCardTypes(response, cardError);
                CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
            }

            // Copies the cached names into a new list, so changes the caller makes to the result
            // do not change jobVariables.cardValues.
            for (int i = 0; i < jobVariables.cardValues.size(); i++) {
                cardTypes.add(jobVariables.cardValues.get(i));
            }
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return cardTypes;
    }

    @Override
    public MemoryInfo getAvailableMemory() throws SettingsException {
        CardError cardError = new CardError("getAvailableMemory");
        MemoryInfo memoryInfo = new MemoryInfo();
        try {
            lockMutexes();
            connection.open();

            ZMCBase.Response response = new ZMCBase.Response();
            // The helper fills the memoryInfo instance passed in, and that same instance is
            // returned.
            helpers.getMemory(memoryInfo, response, cardError);
            CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return memoryInfo;
    }

    @Override
    public CardTypeInfo getCardTypeInformation(String cardType) throws ZebraCardException, SettingsException {
        CardError cardError = new CardError("getCardTypeInformation");
        CardTypeInfo cardTypeInfo = new CardTypeInfo();
        try {
            lockMutexes();
            connection.open();

            // Validation happens after locking and opening, so a null or empty cardType still goes
            // through the finally block that closes the connection and releases the locks before
            // error 65008 propagates.
            if (cardType == null || cardType.isEmpty()) {
                throw new ZebraCardException(65008, "Invalid [cardType] value.");
            }

            // Replaces the empty CardTypeInfo created above with the helper's result. No
            // checkForError call follows here.
            cardTypeInfo = helpers.getCardInformation(cardType, cardError);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return cardTypeInfo;
    }

    @Override
    public String getLog(LogType logType, boolean clearPersistentLog) throws ZebraCardException {
        CardError cardError = new CardError("getLog");
        String log;
        try {
            lockMutexes();
            connection.open();

            ZMCBase.Response response = new ZMCBase.Response();
            // clearPersistentLog is passed straight to the helper, which builds the log text from
            // the response.
            log = helpers.getLog(logType, clearPersistentLog, response, cardError);
            CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return log;
    }

    @Override
    public Map<String, String> getWirelessRadioStatus() throws ZebraCardException, SettingsException {
        CardError cardError = new CardError("getWirelessRadioStatus");
        Map<String, String> status = new HashMap<String, String>();
        try {
            lockMutexes();
            connection.open();

            // The wireless check must pass before the status is requested.
            helpers.checkForWireless(cardError);

            ZMCBase.Response response = new ZMCBase.Response();
            // true selects the radio status; getWirelessStatus passes false to the same helper.
            status = helpers.getWirelessStatus(true, response, cardError);
            CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return status;
    }

    @Override
    public Map<String, String> getWirelessStatus() throws ZebraCardException, SettingsException {
        CardError cardError = new CardError("getWirelessStatus");
        // The map created here is replaced by the helper's return value, so the returned map's
        // type and ordering come from the helper.
        Map<String, String> status = new LinkedHashMap<String, String>();
        try {
            lockMutexes();
            connection.open();

            helpers.checkForWireless(cardError);

            ZMCBase.Response response = new ZMCBase.Response();
            status = helpers.getWirelessStatus(false, response, cardError);
            CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return status;
    }

    @Override
    public boolean hasBarcodeReader() {
        CardError cardError = new CardError("hasBarcodeReader");
        boolean hasBarcodeReader = false;

        try {
            lockMutexes();
            connection.open();
            // No response check follows; the result is whatever the helper returns.
            hasBarcodeReader = helpers.hasBarcodeReader(cardError);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return hasBarcodeReader;
    }

    @Override
    public boolean isEncryptionEnabled() {
        CardError cardError = new CardError("isEncryptionEnabled");
        boolean isEncryptionEnabled = false;
        try {
            lockMutexes();
            connection.open();
            // Only the encryption flag is read from the security flags;
            // isHostAuthenticationEnabled reads authenticationEnabled from the same call.
            isEncryptionEnabled = helpers.getSecurityFlags(cardError).encryptionEnabled;

        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return isEncryptionEnabled;
    }

    @Override
    public boolean isHostAuthenticationEnabled() {
        CardError cardError = new CardError("isHostAuthenticationEnabled");
        boolean isHostAuthenticationEnabled = false;
        try {
            lockMutexes();
            connection.open();
            isHostAuthenticationEnabled = helpers.getSecurityFlags(cardError).authenticationEnabled;

        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return isHostAuthenticationEnabled;
    }

    /**
     * Takes the symbolic lock before the atomic lock, the same order used in
     * throwOnNonZCSeriesPrinterModel. Each operation pairs this with releaseMutexLocks in its
     * finally block.
     */
    public void lockMutexes() {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    @Override
    public void resetNetwork() throws ZebraCardException {
        CardError cardError = new CardError("resetNetwork");
        try {
        	// The model check runs before this method takes its locks, because that check releases
        	// and nulls the lock fields when it finishes.
        	throwOnNonZCSeriesPrinterModel(cardError);
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(cardError);

            ZMCBase.Response template = new ZMCBase.Response();
            // Sends the Network reset type; the session check above must pass first.
            devPrinter.reset(ResetType.Network.getValue(), template, cardError);
            CommandHelperUtil.checkForError(cardError, template, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public void resumeFromStandby() throws ZebraCardException {
        CardError cardError = new CardError("resumeFromStandby");
        try {
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(cardError);

            ZMCBase.Response template = new ZMCBase.Response();
            // Sends the resume-from-standby process-control value after the session check.
            devPrinter.processControlCmd(ZMCProcessControl.zZMCResumeFromStandby.getValue(), template, cardError);
            CommandHelperUtil.checkForError(cardError, template, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutSeconds) throws ZebraCardException, SettingsException {
        CardError cardError = new CardError("scanWirelessAccessPoints");
        List<WirelessAccessPointInfo> aps = new ArrayList<WirelessAccessPointInfo>();
        try {
            lockMutexes();
            connection.open();

            helpers.isDeviceInSession(cardError);
            // Both the session check and the wireless check run before the scan command is built.
            helpers.checkForWireless(cardError);

            ZMCBase.Response response = new ZMCBase.Response();
            // timeoutSeconds goes into the scan command, and after the error check the same value
            // is passed to the access point parser. For example, 10 places 10 in the XML and gives
            // 10 to getWirelessAccessPoints.
            String command = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.WirelessRadio, "scan", timeoutSeconds);

            devPrinter.deviceControl(command.getBytes("ISO-8859-1"), response, cardError);
            CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
            aps = helpers.getWirelessAccessPoints(timeoutSeconds, response, cardError);
        } catch (UnsupportedEncodingException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        return aps;
    }

}
