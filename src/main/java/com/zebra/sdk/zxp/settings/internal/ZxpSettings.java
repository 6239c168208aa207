/*
 * Implements the settings API for a ZXP card printer over a Connection. It keeps a cache of
 * Setting objects built by merging an XML lookup table with device data through Helpers, and
 * getSettings fills that cache whenever it is null or empty, so clearing it forces a reload.
 * Public API methods follow one order: lockMutexes, connection.open, work on the cache, then close
 * the connection and release the locks in nested finally blocks. Writes validate each value
 * against its cached Setting and update the cache. They then route names to Helpers setters by
 * prefix and persist them with one saveData call.
 */
package com.zebra.sdk.zxp.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.SettingsUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZxpSettings extends SettingsUtilA {

    /**
     * The one table name used by all three lookups in readSettingsLut.
     */
    private static final String SETTINGS_LUT_FILENAME = "ZxpS3SettingsLut.xml";

    /**
     * Both are created by lockMutexes and set back to null by releaseMutexLocks, so they are null
     * between calls.
     */
    private MutexLock atomic;
    private MutexLock symbolicLock;
    private ZXPPrn devPrinter;
    private Helpers helpers;
    /**
     * settingsLut keeps the last table read; allSettings is the merged cache that every getter
     * reads and every setter updates.
     */
    private Map<String, Setting> settingsLut;
    private Map<String, Setting> allSettings;

    /**
     * Constructs a {@link ZxpSettings} class.
     * @param connection the {@link Connection} class.
     * @throws SettingsException this exception is thrown when a setting
     * is invalid, not found, or a data error occurs.
     */
    public ZxpSettings(final Connection connection, final ZXPPrn devPrinter, final Helpers helpers) throws SettingsException {
        super(connection);

        atomic = null;
        symbolicLock = null;

        settingsLut = null;
        allSettings = null;

        this.devPrinter = devPrinter;
        this.helpers = helpers;

        // Loads the cache eagerly without calling lockMutexes or connection.open, so construction
        // fails with SettingsException if the table cannot be read.
        allSettings = getSettings(new CardError());
    }

    /**
     * Only builds the lock object. The name joins a fixed prefix with the connection's simple
     * name, so instances on the same connection get the same name.
     */
    private void ATOMIC_OPERATION() {
        atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Uses connection.toString() rather than the simple name, so the two lock names can differ for
     * the same connection.
     */
    private void SYMBOLIC_LOCK() {
        symbolicLock = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
    }

    /**
     * Looks for the table in three places, in this order: beside the path FileUtils.getJarFilePath
     * reports, as a class resource, then under a resources folder at that path. Only a miss on the
     * first path is tolerated, through the FileNotFoundException catch. A read failure on the last
     * path propagates as IOException. A URISyntaxException is logged and rethrown as IOException.
     */
    private Map<String, Setting> readSettingsLut() throws IOException {
        Map<String, Setting> settingsLut = new LinkedHashMap<String, Setting>();

        try {
            String jarPath = FileUtils.getJarFilePath(ZxpSettings.class);
            byte[] xmlBytes = null;

            if(jarPath != null) {
                try {
                    xmlBytes = FileUtils.read(jarPath + File.separator + SETTINGS_LUT_FILENAME);
                } catch (FileNotFoundException ex) {
                    xmlBytes = null;
                }
            }

            if(xmlBytes == null) {
                xmlBytes = FileUtils.readResourceData(ZxpSettings.class, SETTINGS_LUT_FILENAME);

                if(xmlBytes == null && jarPath != null) {
                    jarPath += File.separator + "resources" + File.separator + SETTINGS_LUT_FILENAME;
                    xmlBytes = FileUtils.read(jarPath);
                }
            }

            if(xmlBytes != null) {
                // Decodes with the platform default charset.
                String xml = new String(xmlBytes);

                // Use the ZXP XML parser to get the settings
                settingsLut = XmlParser.buildSettingsLutMap(xml);
            } else {
                throw new IOException("Error reading settings resource file.");
            }
        } catch (URISyntaxException e) {
            System.out.println(e.getLocalizedMessage());
            throw new IOException(e.getLocalizedMessage(), e);
        }

        return settingsLut;
    }

    /**
     * Releases in reverse of the creation order in lockMutexes and nulls each field, so a second
     * call does nothing.
     */
    private void releaseMutexLocks() {
        if(symbolicLock != null) {
            symbolicLock.unlock();
            symbolicLock = null;
        }
        if(atomic != null) {
            atomic.unlock();
            atomic = null;
        }
    }

    /**
     * Dispatch is by name prefix, checked in this order, so any name starting with "card" goes to
     * setCardParameter. A name matching no prefix is skipped without error, and saveData still
     * runs once after the loop.
     */
    private void sendConfiguration(final Map<String, String> settings, final CardError error) {
        for(String name : settings.keySet()) {
            if(name.startsWith("card")) {
                helpers.setCardParameter(name, settings.get(name));
            } else if(name.startsWith("imaging_parameters")) {
                helpers.setImagingParameter(name, settings.get(name));
            } else if(name.startsWith("mech_adjustments")) {
                helpers.setMechAdjustmentParameter(name, settings.get(name));
            } else if(name.startsWith("lcd")) {
                helpers.setLcdParameter(name, settings.get(name));
            } else if(name.startsWith("cleaning_thresholds")) {
                helpers.setCleaningParameter(name, settings.get(name));
            } else if(name.startsWith("mag_start_sentinel_corrections")) {
                helpers.setMagStartSentinelParameter(name, settings.get(name));
            }
        }

        devPrinter.saveData(new ZXPBase.Response(), error);
    }

    /**
     * Checks one value against its cached Setting and writes it into the cache; getSettingById
     * throws when the key is unknown. Read-only settings and out-of-range values throw
     * SettingsException, and a NumberFormatException from isValid is rethrown as
     * SettingsException.
     */
    private void updateInternalState(final String key, final String value) throws SettingsException {
        Setting setting = getSettingById(key, new CardError());

        if(setting == null) {
            return;
        }

        if(setting.isReadOnly()) {
            throw new SettingsException("Setting [" + key + "] is read only.");
        }

        try {
            if(!setting.isValid(value)) {
                throw new SettingsException("Setting [" + key + "] is not in range [" + setting.getRange() + "]");
            }
        } catch (NumberFormatException nfe) {
            throw new SettingsException("Error in range check for [" + key + "] with value [" + value + "]");
        }

        // update the cached settings
        if(setting.getValue() == null || !setting.getValue().equals(value) || setting.isWriteOnly()) {
            setting.setValue(value);
            if(allSettings != null) {
                this.allSettings.remove(key);
                this.allSettings.put(key, setting);
            }
        }
    }

    /**
     * Copies each cached setting's value into a new map in the cache's iteration order, write-only
     * settings included.
     */
    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        CardError error = new CardError("getAllSettingValues");
        Map<String, String> settingValues = new LinkedHashMap<String, String>();

        try {
            // The locks are built before opening. The nested finally releases them even when close
            // throws, and an exception from close replaces any exception already thrown in the
            // try.
            lockMutexes();
            connection.open();

            getSettings(error);

            for (Map.Entry<String, Setting> currentSetting : allSettings.entrySet()) {
                settingValues.put(currentSetting.getKey(), currentSetting.getValue().getValue());
            }
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return settingValues;
    }

    /**
     * Returns the cache map itself, not a copy, so the caller's map is emptied when a later set
     * operation clears the cache.
     */
    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        CardError error = new CardError("getAllSettings");

        try {
            lockMutexes();
            connection.open();

            getSettings(error);
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return allSettings;
    }

    /**
     * Returns the key set of the cached map, which follows later changes to that map.
     */
    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        CardError error = new CardError("getAvailableSettings");

        try {
            lockMutexes();
            connection.open();

            return getSettings(error).keySet();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }
    }

    /**
     * Goes through getSettings, so it may load the cache, but it neither locks nor opens the
     * connection.
     */
    public Setting getSettingById(final String key, final CardError error) throws SettingsException {
        Setting setting = getSettings(error).get(key);
        if(setting == null) {
            throw new SettingsException("Setting [" + key + "] not found.");
        }

        return setting;
    }

    @Override
    public String getSettingRange(String setting) throws SettingsException {
        CardError error = new CardError("getSettingRange");
        String range = null;

        try {
            lockMutexes();
            connection.open();

            range = getSettingById(setting, error).getRange();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return range;
    }

    @Override
    public String getSettingType(String setting) throws SettingsException {
        CardError error = new CardError("getSettingType");
        String type = null;

        try {
            lockMutexes();
            connection.open();

            type = getSettingById(setting, error).getType().toString();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return type;
    }

    /**
     * Write-only settings are refused instead of returning their cached value.
     */
    @Override
    public String getSettingValue(String setting) throws SettingsException {
        CardError error = new CardError("getSettingValue");

        try {
            lockMutexes();
            connection.open();

            Setting key = getSettingById(setting, error);

            if(key.isWriteOnly()) {
                throw new SettingsException("Setting [" + setting + "] is write only");
            }

            return key.getValue();
        } finally {
            try {
                connection.close();
            } finally {
                releaseMutexLocks();
            }
        }
    }

    /**
     * Reloads only when the cache is null or empty; otherwise it returns the cached map without
     * reading the table or the device.
     */
    public Map<String, Setting> getSettings(final CardError error) throws SettingsException {
        try {
            if(allSettings == null || allSettings.isEmpty()) {
                settingsLut = readSettingsLut();

                ZXPBase.Response response = new ZXPBase.Response();
                // mergeSettings receives both response and error, which checkForError then
                // inspects.
                allSettings = helpers.mergeSettings(settingsLut, response, error);
                // Device errors recorded in the response surface as ZebraCardException.
                Helpers.checkForError(error, response);
            }
        } catch (IOException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        }

        return allSettings;
    }

    /**
     * Returns values in the list's order, with a duplicate name kept once. It fails on the first
     * name missing from the cache, and values gathered so far are discarded.
     */
    @Override
    public Map<String, String> getSettingsValues(List<String> settings) throws SettingsException {
        CardError error = new CardError("getSettingsValues");
        Map<String, String> settingsValues = new LinkedHashMap<String, String>();

        try {
            lockMutexes();
            connection.open();
            getSettings(error);

            for (String key : settings) {
                if (allSettings.containsKey(key)) {
                    settingsValues.put(key, allSettings.get(key).getValue());
                } else {
                    throw new SettingsException("Setting " + key + " not available from device");
                }
            }
        } finally {
            try {
                connection.close();
            } finally {
                releaseMutexLocks();
            }
        }

        return settingsValues;
    }

    @Override
    public boolean isSettingReadOnly(String setting) throws SettingsException {
        CardError error = new CardError("isSettingReadOnly");
        boolean readOnly = false;

        try {
            lockMutexes();
            connection.open();

            readOnly = getSettingById(setting, error).isReadOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return readOnly;
    }

    /**
     * Tests a value against the cached Setting without changing the cache or the device.
     */
    @Override
    public boolean isSettingValid(String setting, String value) throws SettingsException {
        CardError error = new CardError("isSettingValid");
        boolean itsValid = false;

        try {
            lockMutexes();
            connection.open();

            itsValid = getSettingById(setting, error).isValid(value);
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return itsValid;
    }

    @Override
    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        CardError error = new CardError("isSettingWriteOnly");
        boolean writeOnly = false;

        try {
            lockMutexes();
            connection.open();

            writeOnly = getSettingById(setting, error).isWriteOnly();
        } catch (ConnectionException ce) {
            throw new SettingsException(ce.getLocalizedMessage(), ce);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }

        return writeOnly;
    }

    /**
     * Creates both lock objects, symbolic first, overwriting any lock objects left in the fields.
     */
    public void lockMutexes() {
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Validates every entry before sending any and sends them in one batch. It then clears and
     * reloads the cache, so the returned values are the ones read back after the write.
     */
    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> settingsMap) throws SettingsException {
        CardError error = new CardError("processSettingsViaMap");
        Map<String, String> settingValues = new LinkedHashMap<String, String>();

        try {
            lockMutexes();
            connection.open();

            // Validation and sending run over this HashMap copy in hash order, not the caller's
            // order; the result map follows the caller's order.
            Map<String, String> settingsTemp = new HashMap<String, String>();
            settingsTemp.putAll(settingsMap);

            getSettings(error);

            try {
                for (String key : settingsTemp.keySet()) {
                    updateInternalState(key, settingsTemp.get(key));
                }
            } catch (SettingsException e) {
                // Drops values cached for keys that were never sent, so the next read reloads them.
                if(allSettings != null) {
                    allSettings.clear();
                }
                throw e;
            }

            sendConfiguration(settingsTemp, error);

            // Clearing makes getSettings rebuild allSettings as a new map from the table and the
            // device.
            allSettings.clear();
            getSettings(error);

            // Each key passed updateInternalState, so it was in the cache before the send.
            for(String key : settingsMap.keySet()) {
                settingValues.put(key, allSettings.get(key).getValue());
            }
        } finally {
            try {
                connection.close();
            } finally {
                releaseMutexLocks();
            }
        }

        return settingValues;
    }

    /**
     * Unlike processSettingsViaMap, the cache keeps the value just validated instead of being
     * reloaded from the device after sending.
     */
    @Override
    public void setSetting(String setting, String value) throws SettingsException {
        CardError error = new CardError("setSetting");

        try {
            lockMutexes();
            connection.open();
            getSettings(error);

            updateInternalState(setting, value);

            Map<String, String> settings = new LinkedHashMap<String, String>();
            settings.put(setting, value);

            // saveData records errors in a separate CardError, not the one given to getSettings.
            sendConfiguration(settings, new CardError("setSetting"));
        } catch (ConnectionException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }
    }

    /**
     * Single-value form of setSettingValues. It does not lock or open the connection itself, so
     * both are up to the caller.
     */
    public void setSettingValue(final String setting, final String value, final CardError error) throws SettingsException {
        getSettings(error);

        updateInternalState(setting, value);

        Map<String, String> settings = new LinkedHashMap<String, String>();
        settings.put(setting, value);

        sendConfiguration(settings, error);
    }

    /**
     * Validates and caches every entry before any is sent, so one bad value sends nothing. Sending
     * follows the given map's own iteration order.
     */
    public void setSettingValues(final Map<String, String> settings, final CardError error) throws SettingsException {
        getSettings(error);

        try {
            for (String key : settings.keySet()) {
                updateInternalState(key, settings.get(key));
            }
        } catch (SettingsException e) {
            // Drops values cached for keys that were never sent, so the next read reloads them.
            if(allSettings != null) {
                allSettings.clear();
            }
            throw e;
        }

        sendConfiguration(settings, error);
    }

    /**
     * Wraps setSettingValues in the lock, open, close and release steps. Unlike
     * processSettingsViaMap, it returns nothing and does not reload the cache after sending.
     */
    @Override
    public void setSettings(Map<String, String> settings) throws SettingsException {
        CardError error = new CardError("setSettings");

        try {
            lockMutexes();
            connection.open();
            setSettingValues(settings, error);
        } catch (ConnectionException e) {
            throw new SettingsException(e.getLocalizedMessage(), e);
        } finally {
            try {
                connection.close();
            } catch (ConnectionException ce) {
                throw new SettingsException(ce.getLocalizedMessage(), ce);
            } finally {
                releaseMutexLocks();
            }
        }
    }
}
