/*
 * Stand-in for the StringUtil class of the HintDesk core utilities (not served by any registry):
 * only the member the app calls.
 */
package com.hintdesk.core.util;

public class StringUtil {

	/** True when the string is null, empty or only whitespace. */
	public static boolean isNullOrWhitespace(String s) {
		return s == null || s.trim().length() == 0;
	}
}
