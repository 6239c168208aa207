package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.settings.Setting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utilities {
	/**
	 * KMP failure table. failure[i] is the length of the longest proper prefix of pattern that is
	 * also a suffix of pattern[0..i]; {1,2,1,2,3} gives {0,0,1,2,0}.
	 */
	private static int[] computeFailure(byte[] pattern) {
		int[] failure = new int[pattern.length];

		int j = 0;
		for (int i = 1; i < pattern.length; i++) {
			while (j > 0 && pattern[j] != pattern[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == pattern[i]) {
				j++;
			}
			failure[i] = j;
		}

		return failure;
	}

	public static Map<String, String> filterMap(String key, Map<String, String> collection, Boolean remove) {
		LinkedHashMap<String, String> filteredMap = new LinkedHashMap<String, String>();
		// Iterating over a copy lets entries be removed from collection during the loop without a
		// ConcurrentModificationException. remove is unboxed, so it must not be null.
		LinkedHashMap<String, String> collectionCopy = new LinkedHashMap<String, String>(collection);

		for (String uniqueKey : collectionCopy.keySet()) {
			if (uniqueKey.startsWith(key)) {
				filteredMap.put(uniqueKey, collectionCopy.get(uniqueKey));
				if (remove)
					collection.remove(uniqueKey);
			}
		}
		return filteredMap;
	}

	/**
	 * returns settings that start with key
	 * 
	 * @param key
	 *            - the string by which to filter by
	 * @param collection
	 *            - source
	 * @return
	 */
	public static Map<String, Setting> filterSettingsMap(String key, Map<String, Setting> collection) {
		LinkedHashMap<String, Setting> filteredMap = new LinkedHashMap<String, Setting>();

		for (String uniqueKey : collection.keySet()) {
			if (uniqueKey.startsWith(key)) {
				filteredMap.put(uniqueKey, collection.get(uniqueKey));
			}
		}
		return filteredMap;
	}

	/**
	 * Finds the specified byte-array-pattern within the specified byte array.
	 * 
	 * @param data
	 *            A byte array to search.
	 * @param pattern
	 *            A byte array pattern to find in the given byte array.
	 * @return The starting index of the pattern if found.
	 */
	public static int indexOfByteArrayPattern(byte[] data, byte[] pattern) {
		// On a mismatch j falls back through the failure table, so data is scanned once. Searching
		// {1,2} in {0,1,2} returns 1, the first match.
		int[] failure = computeFailure(pattern);

		int j = 0;
		if (data.length == 0) {
			return -1;
		}

		for (int i = 0; i < data.length; i++) {
			while (j > 0 && pattern[j] != data[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == data[i]) {
				j++;
			}
			if (j == pattern.length) {
				return i - pattern.length + 1;
			}
		}
		return -1;
	}

	/**
	 * Finds the specified byte-array-pattern within the specified byte array.
	 * 
	 * @param data
	 *            A byte array to search.
	 * @param startIndex
	 *            The index in the byte array at which the search starts.
	 * @param pattern
	 *            A byte array pattern to find in the given byte array.
	 * @return The starting index of the pattern if found.
	 */
	public static int indexOfByteArrayPattern(byte[] data, int startIndex, byte[] pattern) {
		int[] failure = computeFailure(pattern);

		int j = 0;
		if (data.length == 0) {
			return -1;
		}

		// The search starts at startIndex, but the returned index still counts from the start of
		// data.
		for (int i = startIndex; i < data.length; i++) {
			while (j > 0 && pattern[j] != data[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == data[i]) {
				j++;
			}
			if (j == pattern.length) {
				return i - pattern.length + 1;
			}
		}
		return -1;
	}

	public static Map<String, String> filterMap(String key, Map<String, String> collection) {
		return filterMap(key, collection, false);
	}

	/**
	 * remove setting elements starting with prefix
	 * 
	 * @param prefix
	 * @param settings
	 * @return
	 */
	public static Map<String, Setting> removeFromSettingsMap(String prefix, Map<String, Setting> settings) {
		// Removal walks a copy of the map; the given map is modified in place and returned.
		LinkedHashMap<String, Setting> clonedMap = new LinkedHashMap<String, Setting>(settings);

		for (String key : clonedMap.keySet()) {
			if (key.startsWith(prefix)) {
				settings.remove(key);
			}
		}
		return settings;
	}

	public static void removeFromList(String filter, List<String> collection) {
		// Removes, in place, every element that starts with filter.
		for (int i = 0; i < collection.size(); i++) {
			if (collection.get(i).startsWith(filter)) {
				collection.remove(i);
				removeFromList(filter, collection);
			}
		}
	}

	public static ParameterInfo settingToParameterInfo(Setting parameter) {
		return settingToParameterInfo(null, parameter);
	}

	/**
	 * Fills the given ParameterInfo, or a new one when null, and returns null for types other than
	 * double and integer.
	 */
	public static ParameterInfo settingToParameterInfo(ParameterInfo parameterInfo, Setting parameter) {
		String range = parameter.getRange();
		String type = parameter.getType().toString();
		if (null == parameterInfo) {
			parameterInfo = new ParameterInfo();
		}
		if (type.equals("double")) {
			parameterInfo.value = Double.parseDouble(parameter.getValue());

			// Searching for "-" from index 1 skips a leading minus sign on the minimum, so range
			// "-5-10" gives minimum -5 and maximum 10.
			parameterInfo.minimumValue = Double.parseDouble(range.substring(0, range.indexOf("-", 1)));
			parameterInfo.maximumValue = Double
					.parseDouble(range.substring(range.indexOf("-", 1) + 1, range.length()));
		} else if (type.equals("integer")) {
			parameterInfo.value = Integer.parseInt(parameter.getValue());

			parameterInfo.minimumValue = Integer.parseInt(range.substring(0, range.indexOf("-", 1)));
			parameterInfo.maximumValue = Integer
					.parseInt(range.substring(range.indexOf("-", 1) + 1, range.length()));
		} else
			return null;

		return parameterInfo;
	}
}
