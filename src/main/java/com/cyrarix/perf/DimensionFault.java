package com.cyrarix.perf;

/**
 * Unchecked failure of a storage operation: a broken vector or a database problem.
 */
public class DimensionFault extends RuntimeException {

	/**
	 * Creates a {@link DimensionFault} with the given message.
	 */
	public DimensionFault(String message) {
		super(message);
	}

	/**
	 * Creates a {@link DimensionFault} with the given cause.
	 */
	public DimensionFault(Throwable cause) {
		super(cause);
	}
}
