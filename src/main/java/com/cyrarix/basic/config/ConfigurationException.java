package com.cyrarix.basic.config;

/**
 * A configuration can not be built or used.
 */
public class ConfigurationException extends Exception {

	/**
	 * Creates a {@link ConfigurationException} with the given message.
	 */
	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * Creates a {@link ConfigurationException} with the given message and cause.
	 */
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
