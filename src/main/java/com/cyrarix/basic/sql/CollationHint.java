package com.cyrarix.basic.sql;

/**
 * How strings are compared when ordering.
 */
public enum CollationHint {
	/** By character code, not by the rules of a language. */
	BINARY;
}
