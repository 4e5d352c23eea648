/*
 * Offers a static emptiness test that treats null like the empty string.
 */
package com.bea.workshop.common.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
