package com.dravitix.player.utils;

/**
 * String checks.
 */
public class StringUtils {

	/** True for null, "" or whitespace only. */
	public static boolean isBlank(String text) {
		// trim drops every character up to U+0020, so control characters count as blank too.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}

	/** True when value begins with keyword (the A-Z index compares initials this way). */
	public static boolean match(String value, String keyword) {
		// A null on either side gives false rather than throwing.
		return value != null && keyword != null && value.startsWith(keyword);
	}
}
