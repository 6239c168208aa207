/*
 * Caches a ZMotif card printer's settings and reads, checks and writes them over a connection,
 * turning written values into configuration XML. The constructor loads setting templates from a
 * LUT XML file, then fetches every setting from the device through the command helpers and adjusts
 * the result: values taken from the capabilities, one combined contactless encoder entry, and
 * access rules for ZC series printers. allSettings is the shared cache. getSettings refills it
 * only when it is null or empty, so writers clear it after a failed or finished send to force a
 * reload from the device. Each public method creates the two named mutexes, opens the connection,
 * works on the cache, then closes the connection and unlocks the mutexes in nested finally blocks.
 * Card and calibration LUT settings are written as whole groups, so a change to one member resends
 * every member of its group.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.SettingsUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class ZMotifSettings extends SettingsUtilA {
	/**
	 * Passed to every CommandHelperUtil.checkForError call in this class.
	 */
	private static final boolean IGNORE_ALARMS = true;
	private static final String SETTINGS_LUT_FILENAME = "ZxpZmotifSettingsLut.xml";

	/**
	 * Named mutex for the connection, created by ATOMIC_OPERATION and unlocked and nulled by
	 * releaseMutexLocks.
	 */
	private MutexLock atomic = null;
	private CommandHelperUtil helpers;

	/**
	 * Cache of the device's settings keyed by name. Null or empty means the next getSettings call
	 * fetches it again from the printer.
	 */
	private Map<String, Setting> allSettings = null;

	private MutexLock symbolicLock = null;
	private ZMTPrn devPrinter;
	/**
	 * Templates parsed from the settings LUT XML. Only three entries are used, as templates for
	 * settings the device list does not supply directly.
	 */
	private Map<String, Setting> settingsLut = null;

	private Setting wirelessKeySetting = null;
	private Setting printTypeSetting = null;
	private Setting displayIsAvailableSetting = null;

	public ZMotifSettings(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helpers) throws IOException {
		super(connection);
		this.devPrinter = devPrinter;
		this.helpers = helpers;

		settingsLut = readSettingsLut();

		// Each template's null value is replaced with "" so later reads of these settings get a
		// string rather than null.
		if (settingsLut.containsKey("wireless.key")) {
			wirelessKeySetting = settingsLut.get("wireless.key");
			if (wirelessKeySetting.getValue() == null) {
				wirelessKeySetting.setValue("");
			}
		}

		if (settingsLut.containsKey("print_type")) {
			printTypeSetting = settingsLut.get("print_type");
			if (printTypeSetting.getValue() == null) {
				printTypeSetting.setValue("");
			}
		}

		if (settingsLut.containsKey("lcd_display_available")) {
			displayIsAvailableSetting = settingsLut.get("lcd_display_available");
			if (displayIsAvailableSetting.getValue() == null) {
				displayIsAvailableSetting.setValue("");
			}
		}

		// Load our initial settings from the device
		allSettings = getSettings(new CardError());
	}

	/**
	 * A new MutexLock object is assigned on each call; releaseMutexLocks is what unlocks it. The
	 * name is keyed by connection.getSimpleConnectionName(), while SYMBOLIC_LOCK uses
	 * connection.toString().
	 */
	private void ATOMIC_OPERATION() {
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	private void SYMBOLIC_LOCK() {
		symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * Collects the current values of all settings that belong to the same custom
	 * card or calibration LUT group as the given setting.
	 *
	 * @param settingName a custom card or calibration LUT setting name; its group
	 *                    prefix is used to retrieve the settings of that group
	 * @return a map with the settings of the group, empty if the setting is not
	 * part of a group
	 */
	private Map<String, String> addGroupSettings(String settingName) {
		// The group values come from getSettingValues, which reads the cache. In setSetting,
		// updateInternalState has already stored the new value in the cached Setting, so the
		// returned group already holds it.
		Map<String, String> map = new LinkedHashMap<>();
		String prefix = getSettingGroupPrefix(settingName);
		// A setting outside any group has an empty prefix, so the map stays empty.
		if (!prefix.isEmpty()) {
			map.putAll(Utilities.filterMap(prefix, getSettingValues()));
		}
		return map;
	}

	private void configureContactlessEncoderSettings() {
		try {
			// Collapses every cached entry under the contactless encoder prefix into one read-only
			// enum setting whose value lists the device's encoder values.
			ArrayList<Setting> contactlessEncoderSettings = new ArrayList<>();
			// Assemble all the contactless encoder settings
			Map<String, Setting> map = Utilities.filterSettingsMap("internal_encoder.contactless_encoder", allSettings);
			// If nothing matches the prefix the cache is left unchanged.
			if (map != null && map.size() > 0) {
				// For each of the contactless settings we've found
				for (Map.Entry<String, Setting> entry : map.entrySet()) {
					// Add them to an array
					Setting setting = entry.getValue();
					contactlessEncoderSettings.add(setting);
					// remove them from the available list to configure
					allSettings.remove(entry.getKey());
				}

				// now add the combined one we're putting in to the list
				Setting encoderSetting = new Setting();
				encoderSetting.setAccess("R");
				encoderSetting.setArchive(false);
				encoderSetting.setClone(false);
				encoderSetting.setType("enum");

				// Now set the selection values based on them
				StringBuilder encoders = new StringBuilder();
				for (Setting setting : contactlessEncoderSettings) {
					// Example: two entries with values "mifare" and "hid" build "mifare,hid,"
					// here. The trailing comma is cut for the value, giving "mifare,hid".
					encoders.append(setting.getValue() + ",");
				}

				String list = encoders.toString();
				if (list.endsWith(",")) {
					list = list.substring(0, list.length() - 1);
					encoderSetting.setValue(list);
				}

				// The builder still ends with a comma, so appending "none" yields the range
				// "mifare,hid,none". Every listed encoder and "none" is therefore a valid choice.
				String range = encoders.append("none").toString();
				encoderSetting.setRange(range);

				allSettings.put("internal_encoder.contactless_encoder", encoderSetting);
			}
		} catch (Exception exception) {
			// Failures are only printed, so the cache keeps whatever state the loop had reached
			// when it failed.
			System.out.println(exception.getLocalizedMessage());
		}

	}

	/**
	 * Runs right after each fetch from the device, adding and adjusting entries before the cache
	 * is used.
	 */
	private void configureSettings(CardError error) {
		Map<String, String> info = helpers.getCapabilitiesInfo(error);
		// The wireless key template is added only when the device reports a wireless IP address,
		// that is, when it has wireless settings.
		if (allSettings.containsKey("wireless.ip_address")) {
			if (wirelessKeySetting != null) {
				allSettings.put("wireless.key", wirelessKeySetting);
			}
		}

		// the print_type setting is taken from the capabilities
		String printType = info.get("print_type");
		// The print type always comes from the capabilities info. The template object itself is
		// updated and put into the cache.
		printTypeSetting.setValue(printType);
		allSettings.put("print_type", printTypeSetting);

		// The LCD availability entry is added only when the capability is reported and the LUT
		// supplied a template for it.
		if (info.containsKey("lcd_display_available")) {
			String lcdDisplayAvailability = info.get("lcd_display_available");
			if (displayIsAvailableSetting != null) {
				displayIsAvailableSetting.setValue(lcdDisplayAvailability);
				allSettings.put("lcd_display_available", displayIsAvailableSetting);
			}
		}

		configureContactlessEncoderSettings();

		if (helpers.isZCSeriesPrinter()) {
			if (allSettings.containsKey("error_control")) {
				// On ZC series printers the error_control range is narrowed to "none,med", and the
				// encoder comms channel becomes writable.
				allSettings.get("error_control").setRange("none,med");
			}

			if (allSettings.containsKey("internal_encoder.comms_channel")) {
				allSettings.get("internal_encoder.comms_channel").setAccess("RW");
			}

			configureWiredNetworkSettings();
		}
	}

	private void configureWiredNetworkSettings() {
		try {
			// Every ethernet setting becomes read-write except names containing mac_address or
			// delay_network_reset, which become read-only.
			for (String settingKey : Utilities.filterSettingsMap("ethernet", allSettings).keySet()) {
				if (settingKey.contains("mac_address") || settingKey.contains("delay_network_reset"))
					allSettings.get(settingKey).setAccess("R");
				else
					allSettings.get(settingKey).setAccess("RW");
			}
		} catch (Exception exception) {
			System.out.println(exception.getLocalizedMessage());
		}

	}

	/**
	 * Returns all setting names that share the group prefix of the given
	 * custom card or calibration LUT setting.
	 *
	 * @param settingName e.g.: cards.card[1].name or cal_luts.cal_lut[1].name
	 * @return all setting names that share the same group prefix as the setting
	 * name. e.g.: cards.card[1].* (all settings that start with
	 * "cards.card[1].") or cal_luts.cal_lut[1].*
	 */
	private Set<String> getGroupSettingNames(String settingName) {
		Set<String> names = new HashSet<>();
		String prefix = getSettingGroupPrefix(settingName);
		if (!prefix.isEmpty()) {
			names.addAll(Utilities.filterMap(prefix, getSettingValues()).keySet());
		}
		return names;
	}

	/**
	 * Returns the related group prefix if this setting is a custom card or
	 * calibration LUT setting, or an empty string otherwise
	 *
	 * @param settingName the setting name
	 * @return e.g. cards.card[1]. or cal_luts.cal_lut[2].
	 */
	private String getSettingGroupPrefix(String settingName) {
		// Both group indexes share one prefix length, so the length of the index-1 prefix works
		// for index 2 as well. Example: "cards.card[2].name" has a 14-character prefix and gives
		// "cards.card[2].", and "cal_luts.cal_lut[1].x" has a 20-character prefix and gives
		// "cal_luts.cal_lut[1].". Any other name gives -1 and then "".
		int prefix = isCustomCardSetting(settingName) ? "cards.card[1].".length()
				: (isCalLutSetting(settingName) ? "cal_luts.cal_lut[1].".length() : -1);
		return prefix > 0 ? settingName.substring(0, prefix) : "";
	}

	private Map<String, String> getSettingValues() {
		Map<String, String> currentSettings = new LinkedHashMap<>();
		// The return value is ignored. The call only makes sure the cache is filled before it is
		// read.
		getSettings(new CardError());
		for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
			currentSettings.put(entry.getKey(), entry.getValue().getValue());
		}
		return currentSettings;
	}

	@SneakyThrows
	private Map<String, Setting> getSettings(CardError error) {
		try {
			// Fetches only when the cache is missing or empty. Otherwise the cached map is
			// returned without contacting the device.
			if (allSettings == null || allSettings.isEmpty()) {
				ZMCBase.Response response = new ZMCBase.Response();
				allSettings = helpers.getAllSettings(response, error);
				CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
				// The adjustments run only after a fetch, so a cache returned from memory is not
				// adjusted a second time.
				configureSettings(error);
			}
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} catch (ZebraCardException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		return allSettings;
	}

	/**
	 * @param settings configuration XML
	 * @return true if the configuration contains laminator settings
	 */
	private boolean hasLaminatorSettings(String settings) {
		// A case-insensitive substring test over the whole XML text, so "lamination" anywhere, in
		// an element name or in a value, counts.
		return settings.toLowerCase(Locale.US).contains("lamination");
	}

	/**
	 * @param xmlData configuration XML
	 * @return true when network settings are included
	 */
	private boolean hasNetworkSettings(String xmlData) {
		XmlParser parser = new XmlParser();
		return parser.containsElement(xmlData, "ethernet")
				|| parser.containsElement(xmlData, "wireless");
	}

	private boolean isCalLutSetting(String settingName) {
		// Only the indexes 1 and 2 are recognized. A name with [3] is treated as an ordinary
		// setting.
		return settingName.startsWith("cal_luts.cal_lut[1].") || settingName.startsWith("cal_luts.cal_lut[2].");
	}

	private boolean isCustomCardSetting(String settingName) {
		return settingName.startsWith("cards.card[1].") || settingName.startsWith("cards.card[2].");
	}

	private Boolean isGroupSetting(String settingName) {
		return isCalLutSetting(settingName) || isCustomCardSetting(settingName);
	}

	/**
	 * Builds both mutexes. releaseMutexLocks must run afterwards, which is why every public caller
	 * does it in a finally block.
	 */
	private void lockMutexes() {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Merges the new settings values with existing values. Cleans the original
	 * map of old values.
	 *
	 * @param rawSettings  the user's new settings, merged into this one
	 * @param existingKeys the already existing settings for that group
	 */
	private void mergeSettingsGroup(Map<String, String> rawSettings, Set<String> existingKeys) {

		// Example: rawSettings {error_control=med, cards.card[1].name=X} and existingKeys
		// {cards.card[1].name, cards.card[1].width} become {error_control=med,
		// cards.card[1].name=X, cards.card[1].width=cached value}. Group keys are removed and put
		// back sorted at the end of the map. The map passed in is changed in place.
		Map<String, String> sortedSettings = new LinkedHashMap<>();
		ArrayList<String> sortedKeys = new ArrayList<>(existingKeys);
		if (existingKeys.size() > 0) {
			Collections.sort(sortedKeys);
			for (String key : sortedKeys) {
				// A value given by the caller wins. Otherwise the group member's current cached
				// value is sent, so the printer receives the complete group.
				String value = rawSettings.get(key) != null ? rawSettings.get(key)
						: getSettingValues().get(key);
				sortedSettings.put(key, value);
				rawSettings.remove(key);
			}
		}
		rawSettings.putAll(sortedSettings);
	}

	/**
	 * The lookup order is a LUT file beside the jar, then the bundled resource, then a "resources"
	 * folder beside the jar. Throws IOException if none is found. A URISyntaxException is rethrown
	 * as IOException.
	 */
	private Map<String, Setting> readSettingsLut() throws IOException {
		Map<String, Setting> map = null;
		try {
			String externalLutFilepath = FileUtils.getJarFilePath(ZMotifSettings.class);
			byte[] bytes = null;
			// With no jar path, only the bundled resource is tried.
			if (externalLutFilepath != null) {
				String externalLutFile = externalLutFilepath + File.separator + SETTINGS_LUT_FILENAME;
				try {
					/*
					 * first try to read an external Settings Lut file that resides alongside the
					 * executing sdk jar.
					 */

					bytes = FileUtils.read(externalLutFile);
				} catch (FileNotFoundException ex) {
					// no external LUT file
					bytes = null;
				}

			}
			if (bytes == null) {
				// no external LUT file --- look for internal resource file
				bytes = FileUtils.readResourceData(ZMotifSettings.class, SETTINGS_LUT_FILENAME);
				if ((bytes == null) && (externalLutFilepath != null)) {
					// fall back to a resources subdirectory next to the jar
					String filepath = externalLutFilepath + File.separator + "resources" + File.separator
							+ SETTINGS_LUT_FILENAME;
					// A FileNotFoundException from this last lookup is not caught, so it leaves
					// the method as an IOException.
					bytes = FileUtils.read(filepath);
				}
			}

			if (bytes != null) {
				// The bytes are decoded with the platform default charset.
				map = XmlParser.buildSettingsLutMap(new String(bytes));
			} else {
				throw new IOException("Error reading settings resource file.");
			}

		} catch (URISyntaxException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		return map;
	}

	private void releaseMutexLocks() {
		// Each lock is nulled after unlocking, so a second call does nothing.
		if (symbolicLock != null) {
			symbolicLock.unlock();
			symbolicLock = null;
		}
		if (atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}

	@SneakyThrows
	private void sendConfiguration(String configuration, CardError error) {
		ZMCBase.Response response = new ZMCBase.Response();
		try {
			// Null or empty XML is rejected. The catch below also clears the cache for this case.
			if (configuration == null || configuration.isEmpty()) {
				throw new SettingsException("Invalid configuration data");
			}

			boolean laminatorConfig = hasLaminatorSettings(configuration);
			if (laminatorConfig) {
				// Laminator parameters are loaded and the diagnostic operation is awaited before
				// the configuration is sent. After a successful send they are saved again.
				helpers.loadLaminatorParameters();
				helpers.waitForDiagnosticOperationToComplete(response, error);
			}

			// must add delay network reset element only when setting network config
			String config = hasNetworkSettings(configuration)
					? new XmlBuilder().addDelayNetworkResetElement(configuration) : configuration;
			helpers.sendConfiguration(config, response, error);
			CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

			if (laminatorConfig) { // if configuration includes laminator, new values must be saved
				helpers.saveLaminatorParameters();
			}
		} catch (SettingsException cancelled) {
			// The cached Setting objects may already hold values the printer rejected, so clearing
			// the cache makes the next getSettings reload the device's real state.
			allSettings.clear(); // will force next device interaction to invoke getSettings and update local settings
			throw cancelled;
		} catch (Exception e) {
			allSettings.clear();
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}

	@SneakyThrows
	private void updateInternalState(String settingName, String value) {
		// getSettingById throws when the name is unknown, so a new setting name cannot enter the
		// cache this way.
		Setting setting = getSettingById(settingName, new CardError());
		if (setting != null) {
			if (setting.isReadOnly()) {
				throw new SettingsException("Setting [" + settingName + "] is read only.");
			}

			try {
				if (settingName.equals("internal_encoder.contactless_encoder")) {
					// Contactless encoder values are lowercased before the range check, matching
					// the lowercase handling in isSettingValid.
					value = value.toLowerCase(Locale.US);
				}

				if (!setting.isValid(value)) {
					throw new SettingsException(
							"Setting [" + settingName + "] is not in range [" + setting.getRange() + "]");
				}
			} catch (NumberFormatException exception) {
				throw new SettingsException(
						"Error in range check for [" + settingName + "] with value [" + value + "]");
			}
			// The cached Setting is updated only when its value changes or it is write-only.
			// Write-only settings have no trustworthy cached value to compare against.
			if (setting.getValue() == null || !setting.getValue().equals(value) || setting.isWriteOnly()) {
				setting.setValue(value);
				if (allSettings != null) {
					allSettings.remove(settingName);
					allSettings.put(settingName, setting);
				}
			}
		}
	}

	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException {
		CardError error = new CardError("getAllSettingValues");
		Map<String, String> all = new LinkedHashMap<>();
		try {
			// Mutexes are created before the connection opens, and they are released last, after
			// close, even if close throws.
			lockMutexes();
			connection.open();
			getSettings(error);
			// Copies the value of each cached setting, so the result does not change when the
			// cache is later cleared.
			for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
				all.put(entry.getKey(), entry.getValue().getValue());
			}
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return all;
	}

	@Override
	public Map<String, Setting> getAllSettings() throws SettingsException {
		CardError error = new CardError("getAllSettings");
		try {
			lockMutexes();
			connection.open();
			getSettings(error);
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		// Returns the cache map object itself, so later clears and updates in this class are
		// visible through it.
		return allSettings;
	}

	@Override
	public Set<String> getAvailableSettings() throws SettingsException {
		CardError error = new CardError("getAvailableSettings");
		Set<String> settings = null;
		try {
			lockMutexes();
			connection.open();
			// keySet is a view of the cached map, so clearing the cache later also empties the
			// returned set.
			settings = (getSettings(error)).keySet();
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				// This method closes through the printer's socket rather than connection.close.
				devPrinter.closeSocket();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return settings;
	}

	public Setting getSettingById(String settingName, CardError error) throws SettingsException {
		// Reloads the cache only when it is empty, then looks the name up in it.
		Setting setting = getSettings(error).get(settingName);
		if (setting == null) {
			throw new SettingsException("Setting [" + settingName + "] not found.");
		}
		return setting;
	}

	@Override
	public String getSettingRange(String settingName) throws SettingsException {
		CardError error = new CardError("getSettingRange");
		String range;
		try {
			lockMutexes();
			connection.open();
			range = getSettingById(settingName, error).getRange();
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return range;
	}

	@Override
	public String getSettingType(String settingName) throws SettingsException {
		CardError error = new CardError("getSettingType");
		String type;
		try {
			lockMutexes();
			connection.open();
			type = getSettingById(settingName, error).getType();
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return type;
	}

	@Override
	@SneakyThrows
	public String getSettingValue(String settingName) throws SettingsException {
		CardError error = new CardError("getSettingValue");
		try {
			lockMutexes();
			connection.open();
			Setting setting = getSettingById(settingName, error);
			// Write-only settings are refused rather than returning a cached value.
			if (setting.isWriteOnly()) {
				throw new SettingsException("Setting [" + settingName + "] is write only");
			}
			return setting.getValue();
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				// An exception from close is not wrapped here and leaves through @SneakyThrows.
				connection.close();
			} finally {
				releaseMutexLocks();
			}
		}
	}

	@Override
	@SneakyThrows
	public Map<String, String> getSettingsValues(List<String> names) throws SettingsException {
		CardError error = new CardError("getSettingsValues");
		Map<String, String> settings = new LinkedHashMap<>();
		try {
			lockMutexes();
			connection.open();
			getSettings(error);
			for (String name : names) {
				if (allSettings.containsKey(name)) {
					settings.put(name, allSettings.get(name).getValue());
				} else {
					// A single unknown name aborts the whole call, so no partial result is
					// returned.
					throw new SettingsException("Setting " + name + " not available from device");
				}
			}
		} finally {
			try {
				connection.close();
			} finally {
				releaseMutexLocks();
			}
		}
		return settings;
	}

	@Override
	public boolean isSettingReadOnly(String settingName) throws SettingsException {
		CardError error = new CardError("isSettingReadOnly");
		boolean readOnly = true;
		try {
			lockMutexes();
			connection.open();
			readOnly = getSettingById(settingName, error).isReadOnly();
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return readOnly;
	}

	@Override
	public boolean isSettingValid(String settingName, String value) throws SettingsException {
		CardError error = new CardError("isSettingValid");
		boolean valid = false;
		try {
			lockMutexes();
			connection.open();
			// Lowercasing matches updateInternalState, so both give the same answer for a
			// contactless encoder value.
			if (settingName.equals("internal_encoder.contactless_encoder")) {
				value = value.toLowerCase(Locale.US);
			}
			valid = getSettingById(settingName, error).isValid(value);
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return valid;
	}

	@Override
	public boolean isSettingWriteOnly(String settingName) throws SettingsException {
		CardError error = new CardError("isSettingWriteOnly");
		boolean writeOnly = true;
		try {
			lockMutexes();
			connection.open();
			writeOnly = getSettingById(settingName, error).isWriteOnly();
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
		return writeOnly;
	}

	/**
	 * Processes the provided set of settings in the provided map. Custom
	 * configurations will include card and/or calibration elements.
	 * 
	 */
	@Override
	@SneakyThrows
	public Map<String, String> processSettingsViaMap(Map<String, String> settings) {
		CardError error = new CardError("processSettingsViaMap");
		Map<String, String> allSettingsValues = new LinkedHashMap<>();
		try {
			lockMutexes();
			connection.open();
			Map<String, String> requestedSettings = new LinkedHashMap<>();
			// Works on a copy because mergeSettingsGroup changes the map it receives, which keeps
			// the caller's map intact.
			requestedSettings.putAll(settings);
			getSettings(error);
			Set<String> existingSettings = new HashSet<>();
			try {
				for (String key : requestedSettings.keySet()) {
					// Checks each value and stores it in the cache before anything is sent. Any
					// failure clears the cache, which throws away values already stored for
					// earlier keys.
					updateInternalState(key, requestedSettings.get(key));
					// we need to prepare some settings before sending the configuration
					if (isGroupSetting(key)) {
						existingSettings.addAll(getGroupSettingNames(key));
					}
				}
			} catch (Exception e) {
				allSettings.clear();
				throw e;
			}
			// Group members the caller did not give are filled in from the cache, so complete
			// groups are sent.
			mergeSettingsGroup(requestedSettings, existingSettings);
			String xmlData = XmlBuilder.buildConfigurationXml(requestedSettings);
			sendConfiguration(xmlData, error);

			// Reload the settings so we have a clean result from the printer
			allSettings.clear();
			getSettings(error);
			// Only the caller's keys are returned, in the order of the caller's map.
			for (String key : settings.keySet()) {
				allSettingsValues.put(key, allSettings.get(key).getValue());
			}
		} finally {
			try {
				connection.close();
			} finally {
				releaseMutexLocks();
			}
		}
		return allSettingsValues;
	}

	public void refreshSettings(CardError error) {
		// Clearing before getSettings forces a fetch from the device even when the cache is
		// already filled.
		if (allSettings != null) {
			allSettings.clear();
		}
		allSettings = getSettings(error);
	}

	/**
	 * Sends a single setting to the printer
	 * 
	 */
	@Override
	public void setSetting(String key, String value) throws SettingsException {
		CardError error = new CardError("setSetting");
		try {
			lockMutexes();
			connection.open();

			helpers.isDeviceInSession(error);

			// caches the current settings for card or calibration LUT group evaluation
			getSettings(error);
			// Throws for an unknown, read-only or out-of-range setting before anything is sent.
			updateInternalState(key, value);

			Map<String, String> requestSettings = new LinkedHashMap<>();
			// A group member is sent with its whole group, taken from the cache that now holds the
			// new value. Any other setting is sent as the single pair given.
			if (isGroupSetting(key)) {
				// a card or calibration LUT setting is sent together with all settings of its group
				requestSettings.putAll(addGroupSettings(key));
			} else {
				requestSettings.put(key, value);
			}
			String xmlData = XmlBuilder.buildConfigurationXml(requestSettings);
			sendConfiguration(xmlData, new CardError("setSetting"));
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} catch (ZebraCardException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			} finally {
				releaseMutexLocks();
			}
		}
	}

	/**
	 * Does not create the mutexes or open the connection, so the caller must do both. The caller's
	 * map is changed by mergeSettingsGroup.
	 */
	public void setSettingValues(Map<String, String> settings, CardError error) {
		String xmlData;
		getSettings(error);
		Set<String> existingSettings = new HashSet<>();
		try {
			for (String key : settings.keySet()) {
				updateInternalState(key, settings.get(key));
				if (isGroupSetting(key)) {
					existingSettings.addAll(getGroupSettingNames(key));
				}
			}
		} catch (Exception e) {
			// Any check failure clears the cache, dropping values already stored for earlier keys,
			// and rethrows the error as it was.
			allSettings.clear();
			throw e;
		}
		mergeSettingsGroup(settings, existingSettings);
		xmlData = XmlBuilder.buildConfigurationXml(settings);
		sendConfiguration(xmlData, error);
	}

	@Override
	public void setSettings(Map<String, String> settings) throws SettingsException {
		CardError error = new CardError("setSettings");
		try {
			lockMutexes();
			connection.open();

			helpers.isDeviceInSession(error);

			// All values are checked and stored in the cache first, then sent together as one
			// configuration.
			setSettingValues(settings, error);
		} catch (ConnectionException cancelled) {
			throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
		} catch (ZebraCardException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
			} catch (ConnectionException cancelled) {
				throw new SettingsException(cancelled.getLocalizedMessage(), cancelled);
			} finally {
				releaseMutexLocks();
			}
		}
	}

	/**
	 * Sends a setting list converted from Map<String, Setting> to Map<String,
	 * String>
	 *
	 */
	public void setSettings(Map<String, Setting> settings, CardError error) {
		// Unlike setSettingValues, this overload does not expand card or calibration LUT groups.
		// It sends only the given entries, each checked through updateInternalState.
		String xmlData;
		getSettings(error);
		Map<String, String> internalState = new LinkedHashMap<>();
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			internalState.put(entry.getKey(), entry.getValue().getValue());
			updateInternalState(entry.getKey(), entry.getValue().getValue());
		}
		xmlData = XmlBuilder.buildConfigurationXml(internalState);
		sendConfiguration(xmlData, error);
	}
}
