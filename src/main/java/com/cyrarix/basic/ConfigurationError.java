package com.cyrarix.basic;

import com.cyrarix.basic.config.ConfigurationException;

/**
 * Unchecked wrapper of a {@link ConfigurationException} for places that can not handle it.
 */
public class ConfigurationError extends RuntimeException {

	/**
	 * Creates a {@link ConfigurationError} with the message of the given problem.
	 */
	public ConfigurationError(ConfigurationException cause) {
		super(cause.getMessage(), cause);
	}
}
