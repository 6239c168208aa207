package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.DeviceCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCReservation;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Implementation of the job utility class. Abort, reject, device reservation,
 * retry smart card, read barcode data and test print methods.
 */
public class ZmotifJobUtilImpl implements JobUtilZmotif {

    /**
     * Whether or not to ignore alarms for this class.
     */
    private static final boolean IGNORE_ALARMS = true;

    /**
     * Printer communication primitives class.
     */
    private ZMTPrn devPrinter;

    /**
     * Contains static ZMotif connection utility methods.
     */
    private CommandHelperUtil helpers;

    /**
     * Connection this Motif instance is tied to.
     */
    private final Connection connection;

    /**
     * Global ZXP global job control settings.
     */
    private JobControlProvider jobSettings;

    /**
     * System-wide Mutex.
     */
    private MutexLock atomicLock = null;

    /**
     * Connection-specific Mutex.
     */
    private MutexLock symbolicLock = null;

    /**
     * Constructor.
     *
     * @param connection
     * @param devPrinter
     * @param helpers
     * @param jobSettings
     */
	public ZmotifJobUtilImpl(
            final Connection connection,
            final ZMTPrn devPrinter,
            final CommandHelperUtil helpers,
            final JobControlProvider jobSettings) {
        this.connection = connection;
        this.devPrinter = devPrinter;
        this.helpers = helpers;
        this.jobSettings = jobSettings;
    }

    /**
     * Creates a system-wide unique Mutex name and creates a lock.
     */
    private void ATOMIC_OPERATION() {
        // The name is built from the simple connection name, so every instance talking to the same
        // printer waits on the same lock. lockMutexes takes it second, after the symbolic lock.
        atomicLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Creates a connection-specific unique Mutex name and creates a lock.
     */
    private void SYMBOLIC_LOCK() {
        // Uses connection.toString() rather than the simple name that the atomic lock uses. Each
        // call replaces the field without unlocking the previous lock, so it must not run while a
        // lock is still held.
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString() );
    }

    /**
     * Builds a list of test card image names currently installed on the printer.
     *
     * @param cardError
     * @return
     */
    private List<String> getTestCardImageNames(CardError cardError) {
        // Never returns null. The list is empty when the capabilities hold no "test_prints"
        // entries.
        ArrayList<String> filteredImageNames = new ArrayList<String>();
        Map<String, String> filteredTestPrints = Utilities.filterMap("test_prints", helpers.getCapabilitiesInfo(cardError));
        if (filteredTestPrints != null && filteredTestPrints.size() > 0) {
            filteredImageNames.addAll(filteredTestPrints.values());
        }
        return filteredImageNames;
    }

    /**
     * Verify the test card image name matches one of the test card image names installed on
     * the printer.
     *
     * @param testCardImageName
     * @param cardError
     * @return
     */
    private boolean isValidTestCardImageName(String testCardImageName, CardError cardError) {
        boolean isValid = false;
        List<String> imageNames = getTestCardImageNames(cardError);

        // With no installed test prints, every name is rejected, including null.
        if (imageNames.size() > 0)
            isValid = imageNames.contains(testCardImageName);

        return isValid;
    }

    /**
     * Releases any held locks, if any. Then sets their handles to null.
     */
    private void releaseMutexLocks() {
        // The symbolic lock is released before the atomic one. Nulling the fields lets a later
        // lockMutexes start clean and makes a second release a no-op.
        if( symbolicLock != null ) {
            symbolicLock.unlock();
            symbolicLock = null;
        }

        if( atomicLock != null ) {
            atomicLock.unlock();
            atomicLock = null;
        }
    }

    /**
     * Throws an exception if this instance is not a ZC series printer.
     *
     * @param cardError
     * @throws ZebraCardException Is thrown if the printer is not a ZC series printer.
     */
    private void throwOnNonZCSeriesPrinterModel( CardError cardError ) throws ZebraCardException {
        // This takes and releases its own locks. Callers must run it before lockMutexes, because
        // its finally nulls both lock fields and would drop the caller's locks.
        try {
        	
        	SYMBOLIC_LOCK();
        	ATOMIC_OPERATION();
            connection.open();
            if( !helpers.isZCSeriesPrinter() ) {
                throw new ZebraCardException(ZMTError.errorMap.get(65019));
            }
        } finally {
            // Cleanup failures are swallowed so that the model-check exception, if any, is what
            // propagates.
            try { connection.close(); } catch( Exception ex ) { /* no-op */ }
            try { releaseMutexLocks(); } catch( Exception ex ) { /* no-op */ }
        }
    }

    /**
     * Throws an exception if this instance is a ZC series printer.
     *
     * @param cardError
     * @throws ZebraCardException Is thrown if the printer is a ZC series printer.
     */
    private void throwOnZCSeriesPrinterModel( CardError cardError ) throws ZebraCardException {
        // Mirror of throwOnNonZCSeriesPrinterModel with the test inverted. It raises the same
        // error code 65019, and the same ordering rule applies.
        try {
        	
        	SYMBOLIC_LOCK();
        	ATOMIC_OPERATION();
        	
            connection.open();
            if( helpers.isZCSeriesPrinter() ) {
                throw new ZebraCardException(ZMTError.errorMap.get(65019));
            }
        } finally {
            try { connection.close(); } catch( Exception ex ) { /* no-op */ }
            try { releaseMutexLocks(); } catch( Exception ex ) { /* no-op */ }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void abort(boolean reject) throws ZebraCardException {
        CardError cardError = new CardError( "abort" );
        ZMCProcessControl processControlCommand;

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession( cardError );
            // true aborts and rejects the card, false aborts without rejecting.
            processControlCommand = (reject ? ZMCProcessControl.zZMCAbortReject : ZMCProcessControl.zZMCAbortNoReject);
            ZMCBase.Response response = new ZMCBase.Response();
            devPrinter.processControlCmd(processControlCommand.getValue(), response, cardError);
            helpers.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            // The connection is closed while both locks are still held.
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReservationInfo getReservationStatus(int token) throws ZebraIllegalArgumentException {
        CardError cardError = new CardError("getReservationStatus");
        ReservationInfo info = new ReservationInfo();
        int retrievedToken = 0;

        try {
            lockMutexes();
            connection.open();

            // Validate the token.
            if (token <= 0) {
                throw new ZebraIllegalArgumentException(String.format("Invalid reservationToken value: %d.",token));
            }

            ZMCBase.Response response = new ZMCBase.Response();
            devPrinter.deviceReservation(token, ZMCReservation.zZMCRsrvReservePending.getValue(), response, cardError);
            helpers.checkForError(cardError, response, ZmotifJobUtilImpl.IGNORE_ALARMS);

            retrievedToken = response.reservationToken;

            // A matching token means this caller holds the reservation. On a mismatch, inSession
            // is not set here and the token is reported as -1.
            if (retrievedToken == token) {
                // SessionKey matches so device is in session
                info.reservationToken = retrievedToken;
                info.sessionGranted = true;
                info.inSession = true;
            } else {
                info.reservationToken = -1;
                info.sessionGranted = false;
            }
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return info;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getTestPrintImageNames() throws ZebraCardException {
        CardError cardError = new CardError("getTestPrintImageNames");

        try {

			// Must come before lockMutexes; see throwOnNonZCSeriesPrinterModel. Non-ZC printers
			// fail here before any lock is held by this method.
			throwOnNonZCSeriesPrinterModel(cardError);

            lockMutexes();
            connection.open();
            return getTestCardImageNames( cardError );
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReservationInfo isDeviceInSession() {
        CardError cardError = new CardError("isDeviceInSession");
        ReservationInfo info = new ReservationInfo();

        try {
            lockMutexes();
            connection.open();
            ZMCBase.Response response = new ZMCBase.Response();
            int token = helpers.isDeviceInSession( response, cardError );
            helpers.checkForError(cardError, response, IGNORE_ALARMS);

            // Zero or a negative token means no session.
            if( token > 0 ) {
                info.inSession = true;
                info.reservationToken = token;
            } else {
                info.inSession = false;
            }
        } finally {
            connection.close();
            releaseMutexLocks();
        }

        return info;
    }

    /**
     * Requests the locks required for the the current operation/method from the OS in the form of
     * named Mutex.
     */
    public void lockMutexes() {
    	SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printTestCard(String testCardImageName) throws ZebraCardException, ZebraIllegalArgumentException {
        CardError cardError = new CardError("printTestCard");

        try {
			
			// Only ZC series printers take a named test card. The overload taking an image number
			// refuses them.
			throwOnNonZCSeriesPrinterModel(cardError);

            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(cardError);

            // The name must match one of the values installed under "test_prints", compared
            // case-sensitively.
            if (!isValidTestCardImageName(testCardImageName, cardError)) {
                throw new ZebraIllegalArgumentException("Invalid testPrintName");
            }

            ZMCBase.Response response = new ZMCBase.Response();

            String cmdString = XmlBuilder.buildDeviceCntrlCmd(DeviceCmd.TestPrint, testCardImageName, 0);
            // ISO-8859-1 is always available in Java, so the catch below only satisfies the
            // checked exception.
            devPrinter.deviceControl( cmdString.getBytes("ISO-8859-1"), response, cardError );
            helpers.checkForError(cardError, response, IGNORE_ALARMS);

        } catch (SettingsException ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        } catch (UnsupportedEncodingException ex) {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BarcodeReadInfo readBarcodeData() throws ZebraCardException, SettingsException, TimeoutException {
        byte[] jobControl;  // The job control portion of the job to print, in bytes.
        CardError cardError = new CardError("readBarcodeData");
        int jobId = 0;
        int jobLength = 0;
        int barCodeTimeout;
        EnumSet<DataSource> dataKeyTypes;
        Map<Integer, String> barcodeReads;
        BarcodeReadInfo info = new BarcodeReadInfo();

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession( cardError ); // Sanity check!
            if (!helpers.hasBarcodeReader(cardError)) {
                throw new ZebraCardException (65029, ZMTError.getErrorMap().get(65029));
            }
            // jobSettings must be a ZmotifJobControl here, or the cast throws ClassCastException.
            Map<String, Setting> settings = ((ZmotifJobControl) jobSettings).getSettings();
            helpers.setDefaultCardDestination( settings, cardError );
            ZmotifValidatorUtil.verifyCardDestination(settings, cardError);

            try {
                // Pull the card type out of the settings and pass it to the printer.
                int cardTypeValue = Integer.parseInt(settings.get("card.type").getValue());
                helpers.setCardType(cardTypeValue, cardError );
            } catch (NumberFormatException ex) {
                throw new SettingsException(ex.getLocalizedMessage(), ex);
            }

            ZMCBase.Response response = new ZMCBase.Response();
            // A fresh response is passed, so this checks the cardError left by the preceding
            // helper calls.
            helpers.checkForError(cardError, response, IGNORE_ALARMS);

            // Set the data source to barcode.
            ((ZmotifJobControl) jobSettings).setSettingById("data_source", Integer.toString(DataSource.Barcode.getValue()));

            XmlJobControl.card(((ZmotifJobControl) jobSettings).getSettings(), 1);

            SecurityInfo secInfo = helpers.getSecurityFlags( cardError );
            helpers.checkForError(cardError, response, IGNORE_ALARMS);

            jobControl = helpers.buildJobControl( secInfo, cardError );

            if( jobControl == null ) {
                throw new ZebraCardException(65535, "Error building job control XML.");
            }

            // Send the job as a print job.
            jobLength = jobControl.length + 32;
            jobId = (int) devPrinter.sendJob(jobLength, ZMCJobType.zZMCPrint, jobControl, cardError);
            helpers.checkForError(cardError, response, IGNORE_ALARMS);
            info.alarmCode = response.alarmCode;
            // The settle time comes before currentTime is taken below, so it does not count
            // against the barcode timeout.
            Sleeper.sleep(1000L);   // Quick settle time.

            barCodeTimeout = devPrinter.getBarcodeTimeout();
            
            // Call JobCompleted until it indicates the job is finished or timed out.
            long currentTime = System.currentTimeMillis();


            // A job id of 0 skips polling entirely, and the data read then runs with id 0.
            if (jobId != 0) {
            	
                // Polls every 500 ms. With a 10000 ms timeout, the loop gives up on the first
                // check after 10 s, which can be up to about 10.5 s after the start.
                while( !helpers.jobCompleted( jobId, false, cardError ) ) {
                    Sleeper.sleep(500L);
					
					// Is command timed out?
                    if( System.currentTimeMillis() > ( currentTime + barCodeTimeout) ) {
                        throw new TimeoutException("Timeout during barcode data read operation.");
                    }
                }
            }

            // Read the barcode data of the job.
            dataKeyTypes = EnumSet.of( DataSource.Barcode );
            
            barcodeReads = helpers.getData( jobId, dataKeyTypes, cardError, response  );
            helpers.checkForError(cardError, response, IGNORE_ALARMS);
            info.alarmCode = response.alarmCode;
            // Key 0 holds the barcode type and key 1 the data. An empty map leaves both fields
            // unset.
            if( barcodeReads.size() > 0 ) {
                info.barcodeType = barcodeReads.get(0);
                info.barcodeData = barcodeReads.get(1);
        	}

        } finally {
            // The job is cancelled only if an error was recorded and the printer issued a job id.
            // A timeout alone does not set cardError.
            if(cardError.getID() != 0 && jobId > 0) {
                ZMCBase.Response response = new ZMCBase.Response();
                devPrinter.cancelAction( jobId, ZMCCancelType.ActionID.getValue(), response, cardError );
            }

            // This runs on every exit path, whether or not the read succeeded. Reset failures are
            // swallowed, so graphics clearing, close and unlock still happen.
            resetJobControlSettings();
            devPrinter.clearGraphicsData();
            devPrinter.setGraphicsClearedFlag(1);
            connection.close();
            releaseMutexLocks();
        }

        return info;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reject() throws ZebraCardException {
        CardError cardError = new CardError("reject");
        try {
            lockMutexes();
            connection.open();
            // Runs before the reject command is sent.
            helpers.isDeviceInSession(cardError);   // Sanity check.
            ZMCBase.Response response = new ZMCBase.Response();
            devPrinter.processControlCmd( ZMCProcessControl.zZMCRejectFromHome.getValue(), response, cardError  );
            helpers.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseDeviceReservation(int token) throws ZebraIllegalArgumentException {
        CardError cardError = new CardError("releaseDeviceReservation");

        try {
            lockMutexes();
            connection.open();

            // Validate the token.
            if (token <= 0) {
                throw new ZebraIllegalArgumentException(String.format("Invalid reservationToken value: %d.",token));
            }

            ZMCBase.Response response = new ZMCBase.Response();
            devPrinter.deviceReservation(token, ZMCReservation.zZMCRsrvRelease.getValue(), response, cardError);

            // We always set this to zero (0), as this is effectively what we are doing when releasing a
            // reservation. We don't verify the token is actually the one that's reserved the device.
            devPrinter.setReservationToken(0);
            helpers.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int reserveDevice(ReservationType type) {
        CardError cardError = new CardError("reserveDevice");
        int retrievedToken = 0;

        try {
            lockMutexes();
            connection.open();

            ZMCBase.Response response = new ZMCBase.Response();

            // Token 0 asks for a new reservation. The granted token comes back in additionalInfo.
            devPrinter.deviceReservation(0, type.getValue(), response, cardError);

            // Error 3025 is not checked, so the returned token is still stored.
            if( cardError.getID() != 3025 ) {
                helpers.checkForError(cardError, response, IGNORE_ALARMS);
            }

            // Stored even when error 3025 was reported. The caller gets it as the return value.
            retrievedToken = response.additionalInfo;

            // Now set the current token.
            devPrinter.setReservationToken(retrievedToken);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
        
        return retrievedToken;
    }

    /**
     * Resets global job control settings to their default values.
     */
    public void resetJobControlSettings() {
        // resetJobSettings is called through a cast, so jobSettings must be a ZmotifJobControl.
        // SettingsException is swallowed so callers in finally blocks keep cleaning up.
        try {
            ((ZmotifJobControl) jobSettings).resetJobSettings();
        } catch (SettingsException ex) {
            // no op.
        }
    }

    /**
     * Function to handle retrying a Smart card.
     * Repositions a contact card, or turns RF on without moving the card for other smart card types.
     *
     * {@inheritDoc}
     */
    @Override
    public void retrySmartCard(SmartCardType type) throws ZebraCardException, ZebraIllegalArgumentException {
        CardError cardError = new CardError("retrySmartCard");
        ZMCProcessControl processControlCommand;

        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession( cardError ); // Sanity check!
            // The session check runs before the argument check. Contact repositions the card;
            // every other type except None turns RF on without moving it.
            if (type == SmartCardType.None) {
                throw new ZebraIllegalArgumentException("Invalid SmartCardType.");
            }
            helpers.checkForSmartCard( cardError );
            processControlCommand = (type == SmartCardType.Contact ? ZMCProcessControl.zZMCReposContactCard : ZMCProcessControl.zZMCRFOnNoMove);
            ZMCBase.Response response = new ZMCBase.Response();
            devPrinter.processControlCmd(processControlCommand.getValue(), response, cardError);
            helpers.checkForError(cardError, response, IGNORE_ALARMS);
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }

    @Override
    public int printTestCard(byte printMode, int testCardImage, boolean useProofMode)
            throws ZebraCardException, ZebraIllegalArgumentException {
        CardError cardError = new CardError("printTestCard");

        try {

			// Must come before lockMutexes. ZC series printers are refused here and must use the
			// named test card overload.
			throwOnZCSeriesPrinterModel( cardError );

            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(cardError);

            // testCardImage must be at least 1.
            if (testCardImage <= 0) {
                throw new ZebraIllegalArgumentException ("Invalid [copies] value, must be greater than 0.");
            }

            ZMCBase.Response response = new ZMCBase.Response();
            devPrinter.testPrint( printMode, testCardImage, useProofMode, response, cardError );
            helpers.checkForError(cardError, response, IGNORE_ALARMS);

            // The value the printer returns in additionalInfo is passed back to the caller.
            return response.additionalInfo;
        } finally {
            connection.close();
            releaseMutexLocks();
        }
    }
}
