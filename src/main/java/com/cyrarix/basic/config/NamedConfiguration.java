package com.cyrarix.basic.config;

/**
 * Configuration with a name.
 */
public interface NamedConfiguration extends ConfigurationItem {

	/**
	 * The name of the configured object.
	 */
	String getName();
}
