package com.cyrarix.basic.config;

import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;

/**
 * Configuration of an object that may be switched off.
 */
public interface EnabledConfiguration extends NamedConfiguration {

	/**
	 * Whether the configured object is to be used.
	 */
	@BooleanDefault(true)
	boolean isEnabled();
}
