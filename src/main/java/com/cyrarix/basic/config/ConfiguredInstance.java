package com.cyrarix.basic.config;

/**
 * An object created from a configuration.
 */
public interface ConfiguredInstance<C> {

	/**
	 * The configuration this instance was created from.
	 */
	C getConfig();
}
