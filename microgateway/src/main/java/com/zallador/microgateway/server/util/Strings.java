package com.zallador.microgateway.server.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers used across the server and the CLI.
 */
public final class Strings {

	/**
	 * Private so this holder of static helpers is never instantiated.
	 */
	private Strings() { /*utils class*/ }

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNonEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * @return "" for null, otherwise the value unchanged
	 */
	public static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Splits a comma separated value into its trimmed, non-empty items; never returns null.
	 */
	public static List<String> getCommaSeparated(String s) {
		List<String> list = new ArrayList<>();
		if (s != null) {
			for (String item : s.split(",")) {
				// Blank and whitespace-only items are dropped, so " a, ,b," gives [a, b] and ",,"
				// gives an empty list.
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/**
	 * Joins the items with commas; null for a null or empty list.
	 */
	public static String getStringFromList(List<String> list) {
		return list == null || list.isEmpty() ? null : String.join(",", list);
	}

	/**
	 * @return the int value, 0 if absent or not a number
	 */
	public static int getInteger(String s) {
		try {
			// Surrounding whitespace is ignored, so " 42 " gives 42. Values outside the int range
			// also fail parsing and give 0.
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
