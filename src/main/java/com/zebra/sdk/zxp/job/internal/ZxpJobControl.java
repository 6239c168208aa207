package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobControlUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;
import com.zebra.sdk.zxp.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Provides the interface to read and modify job settings.
 * </p>
 */
public class ZxpJobControl extends JobControlUtilA
{
    /** The Constant JOB_SETTINGS_FILENAME. */
    private static final String JOB_SETTINGS_FILENAME = "ZxpJobControlLut.xml";

    /** The Constant MUTEX_TIMEOUT. */
    private static final int MUTEX_TIMEOUT = 5000;

    /** The all settings. */
    private Map<String, Setting> allSettings = null;

    /** The atomic. */
    private MutexLock atomic = null;

    /** The symbolic lock. */
    private MutexLock symbolicLock = null;

    /** The settings mutex. */
    private MutexLock settingsMutex = null;

    /** The dev printer. */
    private ZXPPrn devPrinter = null;

    /** The helpers. */
    private Helpers helpers = null;

    /**
     * Instantiates a new zxp job control.
     *
     * @param _conn the conn
     * @param _devPrinter the dev printer
     * @param _helpers the helpers
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public ZxpJobControl(Connection _conn, ZXPPrn _devPrinter, Helpers _helpers) throws IOException
    {
        // super is called first so that the connection used in the mutex names is set before init
        // queries the printer.
        super(_conn);
        init(_devPrinter, _helpers);
    }

    /**
     * Init the Atomic_Operation mutex.
     */
    private void ATOMIC_OPERATION(int mMutexDuration)
    {
        // This name is built from the simple connection name, so every instance on the same
        // connection shares this mutex.
        atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName(), mMutexDuration);
    }

    /**
     * Init the Symbolic Lock mutex.
     */
    private void SYMBOLIC_LOCK(int mMutexDuration)
    {
        // This name is built from connection.toString() rather than the simple name used for the
        // atomic mutex.
        symbolicLock = new MutexLock("Global_ZXP3-Mutex-" + connection.toString(), mMutexDuration);
    }

    /**
     * Builds the settings map.
     *
     * @return the map
     */
    private Map<String, Setting> buildSettingsMap() throws IOException
    {
        byte[] zxpJobControlLUTxml = null;
        try
        {
            // Lookup order: the file next to the jar, then the class-path resource, then the jar's
            // resources folder. The first source that yields data wins.
            String jarPath = FileUtils.getJarFilePath(ZxpJobControl.class);

            if (jarPath != null)
            {
                String tempLUTPath = jarPath + File.separator + JOB_SETTINGS_FILENAME;
                try
                {
                    // A missing file leaves the data null, so the class-path and resources-folder
                    // fallbacks below are tried.
                    zxpJobControlLUTxml = FileUtils.read(tempLUTPath);
                }
                catch (FileNotFoundException fnfe)
                {
                    // This is OK
                    zxpJobControlLUTxml = null;
                }
            }

            if (zxpJobControlLUTxml == null)
            {
                zxpJobControlLUTxml = FileUtils.readResourceData(ZxpJobControl.class, JOB_SETTINGS_FILENAME);
                if (zxpJobControlLUTxml == null && jarPath != null)
                {
                    zxpJobControlLUTxml = FileUtils.read(jarPath + File.separator + "resources" + File.separator
                        + JOB_SETTINGS_FILENAME);
                }
            }
        }
        catch (URISyntaxException e)
        {
            // An unusable jar URI is logged and reported as an IOException.
            System.out.println(e.getLocalizedMessage());
            throw new IOException(e.getLocalizedMessage(), e);
        }

        // Reached when no source yielded data. This is reported as an IOException, which
        // getSettings wraps in a SettingsException.
        if (zxpJobControlLUTxml == null)
        {
            throw new IOException("Error reading settings resource file.");
        }
        // The bytes are decoded with the platform default charset.
        String zxpJobControlLUTXMLString = new String(zxpJobControlLUTxml);
        return XmlParser.buildJobControlSettingsMap(zxpJobControlLUTXMLString);
    }

    /**
     * Reads the print optimization mode from the printer into image.print_optimization.
     */
    private void getPrintOptimizationMode()
    {
        try
        {
            if (devPrinter.isOpen() && helpers.isDamuPrinter())
            {
                try
                {
                    // Both connection mutexes are held while the printer is queried. The finally
                    // block releases whatever was acquired, even if a lock call fails partway
                    // through.
                    lockMutexes(MUTEX_TIMEOUT);
                    // This key is present here because it is removed only for non-Damu printers,
                    // and this branch runs only for Damu printers. Any failure is swallowed by the
                    // outer catch.
                    allSettings.get("image.print_optimization").setValue(
                        devPrinter.getPrintOptimizationMode(new ZXPBase.Response(), new CardError()));
                }
                finally
                {
                    releaseMutexLocks();
                }
            }
        }
        catch (Exception e)
        {
            // Ignored; the setting keeps its default value.
        }
    }

    /**
     * Initialize the ZXPJobControl object.
     * 
     * @param _devPrinter
     *            - The printer that is connected
     * @param _helpers
     *            - The Helpers object
     */
    private void init(ZXPPrn _devPrinter, Helpers _helpers) throws IOException
    {
        devPrinter = _devPrinter;
        helpers = _helpers;
        // Order matters. The table is pruned for this device before the optimization mode is read,
        // so the read only happens on a map that still holds image.print_optimization.
        allSettings = buildSettingsMap();
        removeUnsupportedSettings();
        getPrintOptimizationMode();
    }

    /**
     * Unlocks the mutex locks and clears them.
     */
    private void releaseMutexLocks()
    {
        // Each field is nulled after unlocking, so a second release call, or a release after a
        // partial lock, does nothing.
        if (symbolicLock != null)
        {
            symbolicLock.unlock();
            symbolicLock = null;
        }
        if (atomic != null)
        {
            atomic.unlock();
            atomic = null;
        }
    }

    /**
     * Unlocks the Settings Mutex and clears it.
     */
    private void releaseSettingsOnlyMutexLock()
    {
        if (settingsMutex != null)
        {
            settingsMutex.unlock();
            settingsMutex = null;
        }
    }

    /**
     * Removes the unsupported settings.
     */
    private void removeUnsupportedSettings()
    {
        try
        {
            // Any exception here skips every later step. For example, if the magnetic check
            // throws, the smart card settings stay in the map unpruned.
            if (!helpers.isDamuPrinter())
            {
                allSettings.remove("image.print_optimization");
            }
            validateMagneticEncoderSettings(helpers.getCachedDeviceInfo());
            Map<String, Setting> miscSettings = ((ZxpSettings) (helpers.getSettings())).getSettings(new CardError());
            validateSmartcardContactSetting(miscSettings);
            validateSmartcardContactlessSettings(miscSettings);
        }
        catch (Exception e)
        {
            // Errors are ignored.
        }
    }

    /**
     * Updates the internal settings hashmap.
     *
     * @param settingId the setting id
     * @param settingValue the setting value
     * @throws SettingsException the settings exception
     */
    private void updateInternalState(String settingId, String settingValue) throws SettingsException
    {
        Setting setting = null;
        setting = getSettingById(settingId);
        if (setting != null)
        {
            // A read-only setting is rejected before its range is checked, so a read-only setting
            // never reaches isValid.
            if (setting.isReadOnly())
            {
                throw new SettingsException("Setting [" + settingId + "] is read only.");
            }
            else
            {
                try
                {
                    // For some settings isValid can throw NumberFormatException, for example when
                    // non-numeric text is given for a numeric range. That case is reported as a
                    // SettingsException naming both the setting and the value.
                    if (!setting.isValid(settingValue))
                    {
                        throw new SettingsException("Setting [" + settingId + "] is not in range [" + setting.getRange()
                            + "]");
                    }
                }
                catch (NumberFormatException e)
                {
                    throw new SettingsException("Error in range check for [" + settingId + "] with value [" + settingValue + "]");
                }

                // A value is stored only when it differs from the current one or the setting is
                // write-only. Write-only settings always take the new value, even when it equals
                // the stored one.
                if ((null == setting.getValue()) || (false == setting.getValue().equals(settingValue))
                    || (true == setting.isWriteOnly()))
                {
                    setting.setValue(settingValue);
                    if (null != allSettings)
                    {
                        allSettings.remove(settingId);
                        allSettings.put(settingId, setting);
                    }
                }
            }
        }
    }

    /**
     * Validates the magnetic encoder settings.
     */
    private void validateMagneticEncoderSettings(Map<String, String> cachedDeviceInfo)
    {
        boolean isRemovable = true;

        if (cachedDeviceInfo != null)
        {
            // The magnetic settings are kept only when the device reports an encoding type other
            // than "none" (ignoring case). With "jis", the value and the range are both pinned to
            // the upper-cased type, e.g. "jis" becomes value "JIS" with range "JIS".
            if (cachedDeviceInfo.containsKey("mag.encoding_type")
                && !cachedDeviceInfo.get("mag.encoding_type").equalsIgnoreCase("none"))
            {
                String encodingType = cachedDeviceInfo.get("mag.encoding_type").toUpperCase(Locale.US);
                Setting setting = allSettings.get("mag.encoding_type");
                if (encodingType.equalsIgnoreCase("jis"))
                {
                    setting.setValue(encodingType);
                    setting.setRange(encodingType);
                }
                isRemovable = false;
            }
        }
        if (isRemovable)
        {
            // Drops every setting matched by the "mag" prefix and replaces the map with the
            // returned one.
            allSettings = Utilities.removeFromSettingsMap("mag", allSettings);
        }
    }

    /**
     * Validate smartcard contact setting.
     *
     * @param miscSettings the misc settings
     */
    private void validateSmartcardContactSetting(Map<String, Setting> miscSettings)
    {
        // Contact encoding is kept if either key holds exactly "yes"; the comparison is
        // case-sensitive.
        if ((miscSettings.containsKey("internal_encoder.contact_encoding")
            && miscSettings.get("internal_encoder.contact_encoding").getValue().equals("yes"))
            || (miscSettings.containsKey("contact_station")
                && miscSettings.get("contact_station").getValue().equals("yes")))
        {
            // do nothing
        }
        else
        {
            allSettings.remove("smart_card.contact");
        }
    }

    /**
     * Validate smartcard contactless settings.
     *
     * @param miscSettings the misc settings
     */
    private void validateSmartcardContactlessSettings(Map<String, Setting> miscSettings)
    {
        if (miscSettings.containsKey("internal_encoder.contactless_encoder")
            && !miscSettings.get("internal_encoder.contactless_encoder").getValue().equalsIgnoreCase("None"))
        {
            String contactless_encoder = miscSettings.get("internal_encoder.contactless_encoder").getValue();
            Setting settings = allSettings.get("smart_card.contactless");
            // The range becomes the reported encoder plus "None". For an encoder value "E1", the
            // range is "E1,None".
            settings.setRange(contactless_encoder + ",None");
        }
        else
        {
            allSettings.remove("smart_card.contactless");
        }
    }

    /**
     * Retrieves a list of all the job settings values all as String.
     * 
     * @return a String Map_entry<String, Setting> of all value job setting
     */
    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException
    {
        // LinkedHashMap keeps the same iteration order as the settings map.
        Map<String, String> allValues = new LinkedHashMap<String, String>();
        try
        {
            lockSettingsOnlyMutex();
            Map<String, Setting> allJobSettings = getSettings();
            for (@SuppressWarnings("rawtypes")
            Map.Entry entry : allJobSettings.entrySet())
            {
                allValues.put((String) entry.getKey(), ((Setting) entry.getValue()).getValue());
            }
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }
        return allValues;
    }

    /**
     * Retrieves a list of all the job setting objects.
     * 
     * @return a String Map_entry<String, Setting> of all setting
     */
    @Override
    public Map<String, Setting> getAllJobSettings() throws SettingsException
    {
        try
        {
            lockSettingsOnlyMutex();
            getSettings();
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }
        // This returns the internal map itself, so changes a caller makes show up in this object's
        // state.
        return allSettings;
    }

    /**
     * Unlike getAllJobSettingValues, this method takes no settings mutex.
     */
    public Map<String, String> getAllSettingValues() throws SettingsException
    {
        Map<String, String> allValues = new LinkedHashMap<String, String>();

        Map<String, Setting> allJobSettings = getSettings();
        for (@SuppressWarnings("rawtypes")
        Map.Entry entry : allJobSettings.entrySet())
        {
            allValues.put((String) entry.getKey(), ((Setting) entry.getValue()).getValue());
        }
        return allValues;
    }

    /**
     * Gets the job setting range.
     * 
     * @param setting
     *            the setting
     * @return the job setting range
     */
    @Override
    public String getJobSettingRange(String setting) throws SettingsException
    {
        String retVal = null;

        try
        {
            lockSettingsOnlyMutex();
            // getSettingById throws for an unknown id rather than returning null.
            retVal = getSettingById(setting).getRange();
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }

        return retVal;
    }

    /**
     * Gets the job setting type.
     * 
     * @param setting
     *            the setting
     * @return the job setting type
     */
    @Override
    public String getJobSettingType(String setting) throws SettingsException
    {
        String retVal = null;

        try
        {
            lockSettingsOnlyMutex();
            retVal = getSettingById(setting).getType().toString();
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }

        return retVal;
    }

    /**
     * Gets the job setting.
     * 
     * @param setting
     *            the setting
     * @return the job setting value
     */
    @Override
    public String getJobSettingValue(String setting) throws SettingsException
    {
        String retVal = null;

        try
        {
            lockSettingsOnlyMutex();
            getSettings();
            // getSettingById throws for unknown ids, so by the containsKey check the key is always
            // present. A write-only setting throws before its value is read.
            if (getSettingById(setting).isWriteOnly())
            {
                throw new SettingsException("Setting [" + setting + "] is write only");
            }

            if (allSettings.containsKey(setting))
            {
                retVal = allSettings.get(setting).getValue();
            }
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }

        return retVal;
    }

    /**
     * Description:
     * Gets a list of settings from the printer.
     * <p>
     * <b>Note:</b>
     * Only settings supported by the host printer will be returned.
     * </p>
     * 
     * @return Set&lt;String&gt; The settings from the host printer.
     * @throws SettingsException
     */
    @Override
    public Set<String> getJobSettings() throws SettingsException
    {
        Set<String> retVal = null;

        try
        {
            lockSettingsOnlyMutex();
            // The returned key set is backed by the internal map and reflects later removals.
            retVal = getSettings().keySet();
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }

        return retVal;
    }

    /**
     * Gets the job setting values.
     * 
     * @param settings
     *            the settings
     * @return the job settings values
     */
    @Override
    public Map<String, String> getJobSettingsValues(List<String> settings) throws SettingsException
    {
        Map<String, String> retVal = new LinkedHashMap<String, String>();

        try
        {
            lockSettingsOnlyMutex();

            getSettings();
            // The first unavailable id throws, and the values gathered so far are not returned.
            for (String s : settings)
            {
                if (allSettings.containsKey(s))
                {
                    retVal.put(s, allSettings.get(s).getValue());
                }
                else
                {
                    throw new SettingsException("Setting " + s + " not available from device");
                }
            }
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }

        return retVal;
    }

    /**
     * Gets the setting by id.
     * 
     * @param settingId
     *            the setting id
     * @return the setting by id
     * @throws SettingsException
     *             the settings exception
     */
    public Setting getSettingById(String settingId) throws SettingsException
    {
        Setting setting = null;
        setting = getSettings().get(settingId);
        if (null == setting)
        {
            throw new SettingsException("Setting [" + settingId + "] not found.");
        }
        return setting;
    }

    /**
     * Gets the settings.
     *
     * @return the settings
     * @throws SettingsException the settings exception
     */
    public Map<String, Setting> getSettings() throws SettingsException
    {
        try
        {
            // The map is rebuilt whenever it is null or empty. If pruning ever leaves it empty,
            // every call rebuilds and re-reads the printer.
            if (allSettings == null || allSettings.isEmpty())
            {
                allSettings = buildSettingsMap();
                removeUnsupportedSettings();
                getPrintOptimizationMode();
            }
        }
        catch (IOException e)
        {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        return allSettings;
    }

    /**
     * Checks if is job setting read only.
     * 
     * @param settingId
     *            the setting id
     * @return the boolean
     */
    @Override
    public boolean isJobSettingReadOnly(String settingId) throws SettingsException
    {
        boolean retVal = false;

        try
        {
            lockSettingsOnlyMutex();
            retVal = getSettingById(settingId).isReadOnly();
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }

        return retVal;
    }

    /**
     * Checks if is job setting valid.
     * 
     * @param settingId
     *            the setting id
     * @param settingValue
     *            the setting value
     * @return the boolean
     */
    @Override
    public boolean isJobSettingValid(String settingId, String settingValue) throws SettingsException
    {
        boolean retVal = false;

        try
        {
            lockSettingsOnlyMutex();
            retVal = getSettingById(settingId).isValid(settingValue);
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }
        return retVal;
    }

    /**
     * Checks if is job setting write only.
     * 
     * @param settingId
     *            the setting id
     * @return the boolean
     */
    @Override
    public boolean isJobSettingWriteOnly(String settingId) throws SettingsException
    {
        boolean retVal = false;

        try
        {
            lockSettingsOnlyMutex();
            retVal = getSettingById(settingId).isWriteOnly();
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }
        return retVal;
    }

    /**
     * Lock mutexes.
     *
     * @param timeout the timeout
     */
    public void lockMutexes(int timeout)
    {
        SYMBOLIC_LOCK(timeout);
        ATOMIC_OPERATION(timeout);
    }

    /**
     * Lock settings only mutex.
     */
    public void lockSettingsOnlyMutex()
    {
        // This name is fixed, so every instance shares one settings mutex regardless of
        // connection. No duration is passed, and each call replaces the field.
        settingsMutex = new MutexLock("Global_ZXP3-AtomicOperation-Job");
    }

    /**
     * Reset job settings (Rebuilds the entire list)
     * 
     * @throws SettingsException
     *             Signals that an error in accessing or updating the settings has occurred.
     */
    public void resetJobSettings() throws SettingsException
    {
        // Clearing first makes the map empty, which forces getSettings to rebuild it from the
        // table and the device.
        allSettings.clear();
        allSettings = getSettings();
    }

    /**
     * Sets the job setting.
     * 
     * @param setting
     *            the setting
     * @param value
     *            the value
     */
    @Override
    public void setJobSetting(String setting, String value) throws SettingsException
    {
        try
        {
            lockSettingsOnlyMutex();
            getSettings();
            updateInternalState(setting, value);
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }
    }

    /**
     * Sets one or more settings.
     * 
     * @param settings
     *            a Map<String setting_id, String setting_value> of pairs of settings values
     *            to be set.
     * @throws SettingsException
     *             if any of the settings in the map are invalid, are not supported,
     *             or cannot be set for any other reason.
     */
    @Override
    public void setJobSettings(Map<String, String> settings) throws SettingsException
    {
        try
        {
            lockSettingsOnlyMutex();
            // setSettingValues itself takes no lock, so the mutex is taken here around the whole
            // batch.
            setSettingValues(settings);
        }
        finally
        {
            releaseSettingsOnlyMutexLock();
        }
    }

    /**
     * Sets the value of a specific setting.
     *
     * @param settingId the setting id
     * @param settingValue the setting value
     * @throws SettingsException the settings exception
     */
    public void setSettingById(String settingId, String settingValue) throws SettingsException
    {
        // No settings mutex is taken here; getSettings loads the map before the update.
        getSettings();
        updateInternalState(settingId, settingValue);
    }

    /**
     * Sets the values of a group of settings if all values  are valid.
     *
     * @param settings the settings
     * @throws SettingsException the settings exception
     */
    public void setSettingValues(Map<String, String> settings) throws SettingsException
    {
        getSettings();

        // Entries are applied one at a time. An invalid entry throws only after the earlier
        // entries have already been stored, so a failing call can leave some of the map applied.
        for (String key : settings.keySet())
        {

            updateInternalState(key, settings.get(key));
        }
    }
}
