package com.cyrarix.basic.config;

import com.cyrarix.basic.config.annotation.Name;

/**
 * Configuration of an object whose class is configured, too.
 * 
 * @see InstantiationContext#getInstance(PolymorphicConfiguration)
 */
public interface PolymorphicConfiguration<T> extends ConfigurationItem {

	/**
	 * The class of the object to create.
	 */
	@Name("class")
	Class<? extends T> getImplementationClass();
}
