package com.cyrarix.basic;

/**
 * Utilities for strings.
 */
public final class StringServices {

	private StringServices() {
	}

	/**
	 * Whether the given text is <code>null</code> or has no characters.
	 */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
