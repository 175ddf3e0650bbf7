package com.cyrarix.basic;

/**
 * Shared array constants.
 */
public final class ArrayUtil {

	/** The empty {@link String} array. */
	public static final String[] EMPTY_STRING_ARRAY = {};

	private ArrayUtil() {
	}
}
