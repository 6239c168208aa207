package com.zebra.sdk.common.card.utilities.internal;

public class StringUtils {
	/**
	 * Returns a boolean that indicates if the String instance is either null or
	 * empty.
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null) || (str.isEmpty());
	}

	/**
	 * replace character at a specific position
	 * @param str String with character to replace
	 * @param index the index of character
	 *
	 * @param strToReplaceWith String to replace with
	 * @return
	 */
	public static String replaceCharAt(String str, int index, String strToReplaceWith) {
		// Replaces the one character at index with a string of any length, so ("abc", 1, "XY")
		// gives "aXYc". index must lie within 0..length-1.
		StringBuilder sb = new StringBuilder(str.substring(0, index));
		sb.append(strToReplaceWith);
		return sb.append(str.substring(index + 1)).toString();
	}
}
