package com.cyrarix.perf;

/**
 * A storage operation failed.
 */
public class DimensionalException extends Exception {

	/**
	 * Creates a {@link DimensionalException} with the given message.
	 */
	public DimensionalException(String message) {
		super(message);
	}

	/**
	 * Creates a {@link DimensionalException} with the given cause.
	 */
	public DimensionalException(Throwable cause) {
		super(cause);
	}
}
