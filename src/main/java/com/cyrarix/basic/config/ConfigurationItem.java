package com.cyrarix.basic.config;

/**
 * An item of a typed configuration: an interface whose getters are its properties.
 * 
 * @see TypedConfiguration#newConfigItem(Class)
 */
public interface ConfigurationItem {

	/**
	 * The description of the properties of this item.
	 */
	ConfigurationDescriptor descriptor();

	/**
	 * Sets the given property of this item to the given value.
	 */
	void update(PropertyDescriptor property, Object value);
}
