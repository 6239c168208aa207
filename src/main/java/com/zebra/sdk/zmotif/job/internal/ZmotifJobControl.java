/*
 * Keeps a cached table of card-job settings read from an XML lookup file, trims it to what the
 * connected printer reports it supports, and lets callers read, check and change values in that
 * table. The constructor loads the table through buildSettingsMap and then
 * removeUnsupportedSettings, and getSettings repeats that load whenever the map is null or empty.
 * Each overriding method first builds two MutexLock objects named from the connection and unlocks
 * them in a finally block, while getSettingById, getSettings, setSettingById and setSettingValues
 * take no locks. All writes go through updateInternalState, which checks the read-only flag and
 * the range before storing a value.
 */
package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobControlUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ZmotifJobControl extends JobControlUtilA {
	/**
	 * Looked up in three places by buildSettingsMap, in a fixed order.
	 */
	private static final String JOB_SETTINGS_FILENAME	= "ZmotifJobControlLut.xml";

	ZMTPrn devPrinter					= null;
	CommandHelperUtil helpers			= null;
	/**
	 * Created by lockMutexes, then unlocked and set back to null by releaseMutexLocks.
	 */
	private	MutexLock	atomic			= null;
	private MutexLock	symbolicLock			= null;
	/**
	 * Setting id to Setting cache; a null or empty map makes getSettings rebuild it from the
	 * lookup file and the device.
	 */
	private	Map<String, Setting> allSettings	= null;

	public ZmotifJobControl(final Connection connection, final ZMTPrn devPrinter, final CommandHelperUtil helpers) throws IOException {
		super(connection);
		init(devPrinter, helpers);
	}

	private void ATOMIC_OPERATION() {
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	private void SYMBOLIC_LOCK() {
		symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * Tries the file beside the jar, then a classpath resource, then a resources folder beside the
	 * jar, and throws IOException if none yields data; a URISyntaxException from the path lookup
	 * is rethrown as IOException.
	 */
	private Map<String, Setting> buildSettingsMap() throws IOException {
		byte[] buffer						= null;
		Map<String, Setting> settingsData 	= new LinkedHashMap<String, Setting>();

		try {
			String libPath = FileUtils.getJarFilePath(ZmotifJobControl.class);
			if (libPath != null) {
				String path = libPath + File.separator + JOB_SETTINGS_FILENAME;
				try {
					// A missing file is swallowed so the resource lookups can run; any other
					// IOException propagates.
					buffer = FileUtils.read(path);
				} catch (FileNotFoundException ignore) {

				}
			}

			// Failed to read from disk, attempt to find settings within resources
			if (buffer == null) {
				buffer = FileUtils.readResourceData(ZmotifJobControl.class, JOB_SETTINGS_FILENAME);
				// The resources-folder path is tried only when the jar path is known.
				if ((buffer == null) && (libPath != null)) {
					String path = libPath + File.separator + "resources" + File.separator + JOB_SETTINGS_FILENAME;
					buffer = FileUtils.read(path);
				}
			}

			if (buffer == null) {
				throw new IOException("Error reading settings resource file.");
			}

			// new String(byte[]) decodes with the platform default charset.
			settingsData = XmlParser.buildJobControlSettingsMap(new String(buffer));
		} catch (URISyntaxException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}

		return settingsData;
	}

	/**
	 * helpers must be assigned before removeUnsupportedSettings runs, because that method queries
	 * the device through it.
	 */
	private void init(ZMTPrn devPrinter, CommandHelperUtil helpers) throws IOException {
		this.devPrinter		= devPrinter;
		this.helpers		= helpers;
		allSettings			= buildSettingsMap();

		removeUnsupportedSettings();
	}

	/**
	 * Setting each field to null makes a repeated call do nothing for a lock that was already
	 * released.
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
	 * Every exception is swallowed, so the device queries fail without error. For example, if
	 * printer_model is absent, the string comparison throws and none of the capability checks run,
	 * while any removals already done stay done.
	 */
	private void removeUnsupportedSettings() {
		try {
			String deviceInfo = (String) helpers.getDeviceInfo(new CardError()).get("printer_model");
			if (!deviceInfo.equalsIgnoreCase("ZXP Series 9")) {
				allSettings.remove("image.print_optimization");
			}

			Map<String, String> capabilitiesMap = helpers.getCapabilitiesInfo(new CardError());
			validateMagneticEncoderSettings(capabilitiesMap);
			validateSmartcardContactSetting(capabilitiesMap);
			validateSmartcardContactlessSettings(capabilitiesMap);
		} catch (Exception ignore) {

		}
	}

	/**
	 * Implement additional logic to handling finer updates to particular user selections.
	 *
	 * @param id setting identifier
	 * @param selection value to set
	 */
	private void setAdditionalConfigValues(String id, String selection) {
		// Only card.destination has extra handling; every other id passes through unchanged.
		if (id.equals("card.destination")) {
			helpers.getJobVariables().destinationSetByUser(true);
		}
	}

	private void updateInternalState(String settingId, String selection) throws SettingsException {
		Setting setting = getSettingById(settingId);

		if (setting != null) {
			if (setting.isReadOnly()) {
				throw new SettingsException("Setting [" + settingId + "] is read only.");
			} else {
				try {
					// The contactless value is lower-cased before the range check, to match the
					// lowercase "none" that validateSmartcardContactlessSettings adds to its
					// range.
					if (settingId.equals("smart_card.contactless")) {
						selection = selection.toLowerCase(Locale.US);
					}

					if (!setting.isValid(selection)) {
						throw new SettingsException("Setting " + "[" + settingId + "] is not in range [" + setting.getRange() + "]");
					} else {
						setAdditionalConfigValues(settingId, selection);
					}
				} catch (NumberFormatException ex) {
					throw new SettingsException("Error in range check for [" + settingId + "] with value [" + selection + "]");
				}

				// The value is stored when the old value is null, when it differs, or whenever the
				// setting is write-only, so write-only settings are always rewritten. Removing
				// before putting moves the key to the end of the iteration order in an
				// insertion-ordered map.
				if ((setting.getValue() == null) || !setting.getValue().equals(selection) || setting.isWriteOnly()) {
					setting.setValue(selection);
					if (allSettings != null) {
						allSettings.remove(settingId);
						allSettings.put(settingId, setting);
					}
				}
			}
		}
	}

	/**
	 * With no encoder, or an encoder reported as "none", the map is replaced by what
	 * Utilities.removeFromSettingsMap returns for "mag". An encoder of "jis" fixes both the value
	 * and the range of mag.encoding_type to "JIS". ZC-series printers get ",None" added to each
	 * parity range that exists, so a range R becomes "R,None". Other printers lose the offset and
	 * lrcparity entries for all three tracks.
	 */
	private void validateMagneticEncoderSettings(Map<String, String> deviceConfig) {
		if (!deviceConfig.containsKey("mag_encoder") || (deviceConfig.get("mag_encoder").equalsIgnoreCase("none"))) {
			allSettings = Utilities.removeFromSettingsMap("mag", allSettings);
		} else {
			String encoderType = deviceConfig.get("mag_encoder").toUpperCase(Locale.US);
			Setting values = allSettings.get("mag.encoding_type");
			if (encoderType.equalsIgnoreCase("jis")) {
				values.setValue(encoderType);
				values.setRange(encoderType);
			}

			if (helpers.isZCSeriesPrinter()) {
				if (allSettings.containsKey("mag.track1.parity")) {
					String range = allSettings.get("mag.track1.parity").getRange();
					allSettings.get("mag.track1.parity").setRange(range + ",None");
				}

				if (allSettings.containsKey("mag.track2.parity")) {
					String range = allSettings.get("mag.track2.parity").getRange();
					allSettings.get("mag.track2.parity").setRange(range + ",None");
				}

				if (allSettings.containsKey("mag.track3.parity")) {
					String range = allSettings.get("mag.track3.parity").getRange();
					allSettings.get("mag.track3.parity").setRange(range + ",None");
				}
			} else {
				allSettings.remove("mag.track1.offset");
				allSettings.remove("mag.track2.offset");
				allSettings.remove("mag.track3.offset");
				allSettings.remove("mag.track1.lrcparity");
				allSettings.remove("mag.track2.lrcparity");
				allSettings.remove("mag.track3.lrcparity");
			}
		}
	}

	private void validateSmartcardContactSetting(final Map<String, String> deviceConfig) {
		// The comparison with "yes" is case-sensitive, so "Yes" counts as unsupported.
		boolean supportsContactEncoding = (deviceConfig.containsKey("internal_encoder.contact_encoding") && deviceConfig.get("internal_encoder.contact_encoding").equals("yes"));
		boolean supportsContactStation  = (deviceConfig.containsKey("contact_station") && deviceConfig.get("contact_station").equals("yes"));

		if (!supportsContactEncoding && !supportsContactStation) {
			allSettings.remove("smart_card.contact");
		}
	}

	private void validateSmartcardContactlessSettings(final Map<String, String> deviceConfig) {
		// On ZC-series printers, the range is every value returned by filterMap, each followed by
		// a comma, then "none". For example, values A and B give "A,B,none". Other printers remove
		// the setting when no encoder is reported, or use the single reported value plus ",none".
		if (helpers.isZCSeriesPrinter()) {
			Map<String, String> encoderFilteredMap	= Utilities.filterMap("internal_encoder.contactless_encoder", deviceConfig);
			StringBuilder rangeBuilder				= new StringBuilder();

			for (Map.Entry<String, String> encoderEntry : encoderFilteredMap.entrySet()) {
				rangeBuilder.append(String.format(Locale.US,"%s,", encoderEntry.getValue()));
			}

			rangeBuilder.append("none");
			allSettings.get("smart_card.contactless").setRange(rangeBuilder.toString());
		} else {
			if (!deviceConfig.containsKey("internal_encoder.contactless_encoder") || deviceConfig.get("internal_encoder.contactless_encoder").equalsIgnoreCase("none")) {
				allSettings.remove("smart_card.contactless");
			} else {
				String tempRange = deviceConfig.get("internal_encoder.contactless_encoder");
				allSettings.get("smart_card.contactless").setRange(tempRange + ",none");
			}
		}
	}

	@Override
	public Map<String, String> getAllJobSettingValues() throws SettingsException {
		// Builds an ordered copy of id to current value, taken while the locks are held.
		Map<String, String> deviceConfig = new LinkedHashMap<String, String>();

		try {
			lockMutexes();

			getSettings();
			for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
				deviceConfig.put(entry.getKey(), entry.getValue().getValue());
			}
		} finally {
			releaseMutexLocks();
		}

		return deviceConfig;
	}

	@Override
	public Map<String, Setting> getAllJobSettings() throws SettingsException {
		try {
			lockMutexes();

			getSettings();
		} finally {
			releaseMutexLocks();
		}

		// Returns the cached map itself, so changes a caller makes to it change the cache.
		return allSettings;
	}

	@Override
	public String getJobSettingRange(final String settingId) throws SettingsException {
		try {
			lockMutexes();

			Setting zmotifSetting = getSettingById(settingId);

			return zmotifSetting.getRange();
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public String getJobSettingType(final String settingId) throws SettingsException {
		try {
			lockMutexes();

			Setting zmotifSetting = getSettingById(settingId);

			return zmotifSetting.getType();
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public String getJobSettingValue(final String settingId) throws SettingsException {
		try {
			lockMutexes();

			getSettings();

			Setting zmotifSetting = getSettingById(settingId);
			// Write-only settings refuse to be read, even though a value may be stored.
			if (zmotifSetting.isWriteOnly()) {
				throw new SettingsException("Setting " + "[" + settingId + "] is write only");
			}

			return (allSettings.containsKey(settingId)) ? allSettings.get(settingId).getValue() : null;
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public Set<String> getJobSettings() throws SettingsException {
		try {
			lockMutexes();

			Map<String, Setting> zmotifSettings = getSettings();

			// keySet is a view backed by the cached map, so later removals or a reset show up in
			// it.
			return zmotifSettings.keySet();
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public Map<String, String> getJobSettingsValues(List<String> settings) throws SettingsException {
		Map<String, String> settingsMap = new LinkedHashMap<String, String>();

		try {
			lockMutexes();

			getSettings();
			// The first id missing from the cache throws, and the partial result is discarded.
			for (String tempString : settings) {
				if (allSettings.containsKey(tempString)) {
					settingsMap.put(tempString, allSettings.get(tempString).getValue());
				} else {
					throw new SettingsException("Setting " + tempString + " not available from device");
				}
			}
		} finally {
			releaseMutexLocks();
		}

		return settingsMap;
	}

	/**
	 * Takes no locks and may trigger a full reload through getSettings.
	 */
	public Setting getSettingById(String id) throws SettingsException {
		Map<String, Setting> allSettings	= getSettings();
		Setting setting						= allSettings.get(id);

		if (setting == null) {
			throw new SettingsException("Setting [" + id + "] not found.");
		}

		return setting;
	}

	public Map<String, Setting> getSettings() throws SettingsException {
		try {
			// An empty map counts as unloaded, which is how resetJobSettings forces a reload.
			if ((allSettings == null) || allSettings.isEmpty()) {
				allSettings = buildSettingsMap();
				removeUnsupportedSettings();
			}
		} catch (IOException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		return allSettings;
	}

	@Override
	public boolean isJobSettingReadOnly(String id) throws SettingsException {
		try {
			lockMutexes();
			Setting setting = getSettingById(id);

			return setting.isReadOnly();
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public boolean isJobSettingValid(String id, String value) throws SettingsException {
		try {
			lockMutexes();

			if (id.equals("smart_card.contactless")) {
				value = value.toLowerCase(Locale.US);
			}

			Setting setting = getSettingById(id);
			return setting.isValid(value);
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public boolean isJobSettingWriteOnly(String id) throws SettingsException {
		try {
			lockMutexes();

			Setting setting = getSettingById(id);

			return setting.isWriteOnly();
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * The symbolic lock is built before the atomic-operation lock; releaseMutexLocks releases them
	 * in that same order.
	 */
	public void lockMutexes(){
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Clearing and then reloading throws away every user-set value and re-applies the device
	 * capability trimming.
	 */
	public void resetJobSettings() throws SettingsException {
		allSettings.clear();
		allSettings	= getSettings();
	}

	@Override
	public void setJobSetting(String id, String value) throws SettingsException {
		try {
			lockMutexes();
			getSettings();

			updateInternalState(id, value);
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public void setJobSettings(Map<String, String> settings) throws SettingsException {
		try {
			lockMutexes();

			// Setting values are applied while the locks are held.
			setSettingValues(settings);
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * The unlocked counterpart of setJobSetting.
	 */
	public void setSettingById(String id, String value) throws SettingsException {
		getSettings();

		updateInternalState(id, value);
	}

	public void setSettingValues(Map<String, String> settings) throws SettingsException {
		getSettings();

		// Entries are applied in the map's iteration order. A SettingsException stops the loop and
		// leaves the earlier entries already stored.
		for (String tempString : settings.keySet()) {
			updateInternalState(tempString, settings.get(tempString));
		}
	}
}
