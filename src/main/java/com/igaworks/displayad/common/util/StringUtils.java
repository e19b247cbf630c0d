/*
 * Emptiness checks that accept null; whitespace counts as content.
 */
package com.igaworks.displayad.common.util;

public class StringUtils {

	/** True for null and "". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Exact negation, so null gives false.
	 */
	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}
}
