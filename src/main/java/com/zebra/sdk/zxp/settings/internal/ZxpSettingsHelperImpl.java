package com.zebra.sdk.zxp.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for adding ZXP series printer specific functionality to zebra card printer communication
 */
public class ZxpSettingsHelperImpl implements SettingsHelperUtilZxp {

    /**
     * Helper utility class for ZXP printer.
     */
    private Helpers helpers;

    /**
     * Settings provider for ZXP printers.
     */
    private SettingsProvider settings;

    /*
     * Named locks guarding printer operations.  Main purpose is
     * to make sure the same connection is not used across multiple threads.
     */
    private MutexLock atomicOperationLock;
    private MutexLock symbolicLock;

    private ZebraCardPrinter printer;
    
    /**
     * The connection of this settings helper utility class.
     */
    private final Connection connection;

    /**
     * Constructor that takes a ZebraCardPrinter as a parameter. This constructor
     * sets member variables from the printer, these will be necessary to
     * fulfill the operations to change or retrieve settings.
     *
     * @param printer The ZXP card printer object.
     */
    public ZxpSettingsHelperImpl(ZebraCardPrinter printer) {
        helpers = null;
        settings = null;
        atomicOperationLock = null;
        symbolicLock = null;

        this.printer = printer;

        // The connection is taken from the printer before the cast below, so every lock name and
        // every open and close in this class refers to the printer's own connection.
        this.connection = printer.getConnection();
        // The printer must be a ZxpZebraPrinter. Any other ZebraCardPrinter fails here with a
        // ClassCastException, and no helpers or settings are set.
        ZxpZebraPrinter zebraprinter = (ZxpZebraPrinter) printer;
        helpers = zebraprinter.getHelpers();
        settings = zebraprinter.getSettings();
    }

    /**
     * Creates an atomic lock for use to guard an atomic operation.
     */
    private void ATOMIC_OPERATION() {
        // The atomic operation lock needs to have the port string appended to the name.  This way, the printer's unique communication needs will be met.
        atomicOperationLock = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Creates a symbolic lock for use to guard a family of operations.
     */
    private void SYMBOLIC_LOCK() {
        // The symbolic lock needs to have the connection string appended to the name.  This way, the printer's unique communication needs will be met.
        symbolicLock = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
    }

    /**
     * Releases any locks held by this process.
     */
    private void releaseMutexLocks() {
        // Each lock is unlocked and then nulled, so a second call does nothing. It is also
        // harmless when lockMutexes never ran or stopped partway.
        if (symbolicLock != null) {
            symbolicLock.unlock();
            symbolicLock = null;
        }

        if (atomicOperationLock != null) {
            atomicOperationLock.unlock();
            atomicOperationLock = null;
        }
    }

    @Override
    /**
     * Gets the currently configured ATM mode.
     * @return The currently configured ATM mode.
     * @throws ConnectionException if communication with the printer fails.
     * @throws SettingsException if value cant be converted into ATMMode.
     */
    public ATMMode getATMMode() throws ConnectionException, SettingsException {
        try {

            // This read and the setters below go through the printer and do not take this class's
            // locks.
            String mode = printer.getSettingValue("card.atm_mode");
            // Integer.parseInt also throws NumberFormatException for a null or non-numeric value,
            // so every unreadable value becomes a SettingsException. An integer with no matching
            // ATMMode does too.
            return ATMMode.fromInteger(Integer.parseInt(mode));
        } catch(ZebraIllegalArgumentException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } catch (NumberFormatException ne) {
            throw new SettingsException(ne.getLocalizedMessage(), ne);
        }
    }

    @Override
    public ParameterInfo getEndCardOffset()
            throws SettingsException
    {
        final String methodName = "getEndCardOffset";
        // The CardError carries the method name into any error raised by the setting lookup.
        CardError e = new CardError(methodName);

        ParameterInfo parameterInfo = new ParameterInfo();

        try
        {
            // Locking happens inside the try so that the finally block still closes the connection
            // and releases whatever lock was taken if locking or opening fails.
            lockMutexes();

            connection.open();
            Setting setting = ((ZxpSettings)settings).getSettingById("mech_adjustments.card_end_of_print", e);

            Utilities.settingToParameterInfo(parameterInfo, setting);
        }
        finally
        {
            // The connection is closed before the locks are released, so no other holder of the
            // same lock names can use it while it is still open.
            connection.close();
            releaseMutexLocks();
        }

        return parameterInfo;
    }

    @Override
    /**
     * Gets the current printhead resistance value.
     * @return The current printhead resistance value.
     * @throws SettingsException if printer communications fail.
     */
    public ParameterInfo getHeadResistance() throws SettingsException {
        final String methodName = "getHeadResistance";
        CardError e = new CardError(methodName);
        ParameterInfo parameterInfo = new ParameterInfo();

        try {
            this.lockMutexes();
            connection.open();

            Setting setting = ((ZxpSettings)settings).getSettingById("imaging_parameters.printhead_resistance", e);
            Utilities.settingToParameterInfo(parameterInfo, setting);
        }
        finally {
            connection.close();
            this.releaseMutexLocks();
        }

        return parameterInfo;
    }

    @Override
    public MagneticEncoderOffsetInfo getMagneticEncoderOffsets()
            throws ZebraCardException, SettingsException
    {
        final String methodName = "getMagneticEncoderOffsets";
        CardError e = new CardError(methodName);

        MagneticEncoderOffsetInfo encoderOffsetInfo = new MagneticEncoderOffsetInfo();
        // The map exists before the try, but it is only returned once all three tracks have been
        // read.
        encoderOffsetInfo.startSentinel = new HashMap< TrackNumber, ParameterInfo >();

        try
        {
            lockMutexes();

            connection.open();
            // This runs on the open connection before any offset is read. If it throws, nothing is
            // read, and the connection is still closed and unlocked.
            helpers.checkForMag(e);

            ParameterInfo parameterInfo = new ParameterInfo();
            // xOffset is attached first and then filled in place by settingToParameterInfo.
            encoderOffsetInfo.xOffset = parameterInfo;

            Setting setting = ((ZxpSettings)settings).getSettingById("mech_adjustments.card_mag_x_offset", e);
            Utilities.settingToParameterInfo(parameterInfo, setting);

            // Each track gets a fresh ParameterInfo so the map values never share one object.
            parameterInfo = new ParameterInfo();
            setting = ((ZxpSettings)settings).getSettingById("mag_start_sentinel_corrections.track1", e);
            encoderOffsetInfo.startSentinel.put(TrackNumber.Track1, Utilities.settingToParameterInfo(parameterInfo, setting));

            parameterInfo = new ParameterInfo();
            setting = ((ZxpSettings)settings).getSettingById("mag_start_sentinel_corrections.track2", e);
            encoderOffsetInfo.startSentinel.put(TrackNumber.Track2, Utilities.settingToParameterInfo(parameterInfo, setting));

            parameterInfo = new ParameterInfo();
            setting = ((ZxpSettings)settings).getSettingById("mag_start_sentinel_corrections.track3", e);
            encoderOffsetInfo.startSentinel.put(TrackNumber.Track3, Utilities.settingToParameterInfo(parameterInfo, setting));
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }

        return encoderOffsetInfo;
    }

    @Override
    public ParameterInfo getMonochromeBias()
            throws SettingsException
    {
        final String methodName = "getMonochromeBias";
        CardError e = new CardError(methodName);

        ParameterInfo parameterInfo = new ParameterInfo();

        try
        {
            lockMutexes();

            connection.open();
            Setting setting = ((ZxpSettings)settings).getSettingById("imaging_parameters.monochrome_bias", e);

            Utilities.settingToParameterInfo(parameterInfo, setting);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }

        return parameterInfo;
    }

    @Override
    public NetworkInfo getNetworkParameters()
            throws SettingsException
    {
        NetworkInfo networkInfo = new NetworkInfo();
        Map<String, Setting> map = ((ZxpSettings)settings).getAllSettings();
        NetworkParametersUtil.populateNetworkInfo(networkInfo, map);
        return networkInfo;
    }

    @Override
    /**
     * @param side An object representing the side of a card, either front or back.
     * @return The x offset of the given card side.
     * @throws SettingsException if communication with the printer fails.
     */
    public ParameterInfo getXOffset(CardSide side) throws SettingsException {
        final String methodName = "getXOffset";
        CardError e = new CardError(methodName);

        ParameterInfo parameterInfo = new ParameterInfo();

        try
        {
            lockMutexes();

            connection.open();
            // Any side other than Front, including null, selects the back offset. The setters
            // below use the same rule.
            String setting = side == CardSide.Front ? "mech_adjustments.card_x_offset_front" : "mech_adjustments.card_x_offset_back";
            Setting baseSetting = ((ZxpSettings)settings).getSettingById(setting, e);

            Utilities.settingToParameterInfo(parameterInfo, baseSetting);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }

        return parameterInfo;
    }

    @Override
    /**
     * @param side An object representing the side of a card, either front or back.
     * @return The y offset of the given card side.
     * @throws SettingsException if communication with the printer fails.
     */
    public ParameterInfo getYOffset(CardSide side) throws SettingsException {
        final String methodName = "getYOffset";
        CardError e = new CardError(methodName);

        ParameterInfo parameterInfo = new ParameterInfo();

        try
        {
            lockMutexes();

            connection.open();
            String setting = side == CardSide.Front ? "mech_adjustments.card_y_offset_front" : "mech_adjustments.card_y_offset_back";
            Setting baseSetting = ((ZxpSettings)settings).getSettingById(setting, e);

            Utilities.settingToParameterInfo(parameterInfo, baseSetting);
        }
        finally
        {
            connection.close();
            releaseMutexLocks();
        }

        return parameterInfo;
    }

    @Override
    /**
     * @return true if card prefeed mode is enabled.
     */
    public boolean isCardPrefeed() throws ConnectionException, SettingsException {
        try {
            String mode = printer.getSettingValue("card.prefeed_mode");
            // Only the exact string "1" reads as enabled. Any other value reads as disabled. This
            // matches the "1"/"0" written by setCardPrefeed.
            return mode.equals("1");
        }
        catch(ZebraIllegalArgumentException z) {
            throw new SettingsException(z.getLocalizedMessage());
        }
    }

    /**
     * Acquires the symbolic and atomic operation locks.
     */
    public void lockMutexes()
    {
        // Every getter in this class takes the symbolic lock before the atomic one. Each call must
        // be paired with releaseMutexLocks.
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    @Override
    /**
     * Sets the current ATM mode.
     * @param mode The new ATM mode.
     * @throws SettingsException if the setting cannot be set.
     */
    public void setATMMode(ATMMode mode) throws SettingsException {
        // The mode is written as its integer value, which is the form getATMMode parses back.
        printer.setSetting("card.atm_mode", Integer.toString(mode.getValue()));
    }

    @Override
    /**
     * Sets the card prefeed mode to enabled or disabled.
     * @param prefeed True sets prefeed mode on, otherwise the state is set to off.
     * @throws SettingsException if the setting cannot be set.
     */
    public void setCardPrefeed(boolean prefeed) throws SettingsException {
        printer.setSetting("card.prefeed_mode", prefeed ? "1" : "0");
    }

    @Override
    public void setEndCardOffset(int offset)
            throws SettingsException
    {
        printer.setSetting("mech_adjustments.card_end_of_print", Integer.toString(offset));
    }

    @Override
    public void setMonochromeBias(int offset)
            throws SettingsException
    {
        printer.setSetting("imaging_parameters.monochrome_bias", Integer.toString(offset));
    }

    @Override
    /**
     * Sets the x offset for the given card side.
     * @param side An object representing the side of a card, either front or back.
     * @param offset The x offset of the given side.
     * @throws SettingsException if the setting cannot be set.
     */
    public void setXOffset(CardSide side, int offset) throws SettingsException {
        String setting = side == CardSide.Front ? "mech_adjustments.card_x_offset_front" : "mech_adjustments.card_x_offset_back";
        printer.setSetting(setting, Integer.toString(offset));
    }

    @Override
    /**
     * Sets the y offset for the given card side.
     * @param side An object representing the side of a card, either front or back.
     * @param offset The y offset of the given side.
     * @throws SettingsException if the setting cannot be set.
     */
    public void setYOffset(CardSide side, int offset) throws SettingsException {
        String setting = side == CardSide.Front ? "mech_adjustments.card_y_offset_front" : "mech_adjustments.card_y_offset_back";
        printer.setSetting(setting, Integer.toString(offset));
    }
}
